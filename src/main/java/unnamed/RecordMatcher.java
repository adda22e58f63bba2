package unnamed;

// RecordStoreList.findEntries 的查找条件
public interface RecordMatcher {
    boolean isSameAs(RecordBean entry);
}
