package unnamed;

// 列表选择的回调：选中项的序号与文字，返回时为 -1
public interface ListSelectCallback {
    void log(int index, String item);
}
