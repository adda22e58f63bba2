package unnamed;

// 提示框的回调：release 为“确定”，reset 为“取消”
public interface AlertCallback {
    void release();

    void reset();
}
