package unnamed;

// 存入 RecordStoreList 的一条记录
public interface RecordBean {
    byte[] getBytes();

    void setBytes(byte[] data);

    RecordBean copy();
}
