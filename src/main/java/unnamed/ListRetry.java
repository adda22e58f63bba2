package unnamed;

// 列表读取失败的提示框：“确定”重新读取，“取消”返回
final class ListRetry implements AlertCallback {
    private ListCallback owner;

    ListRetry(ListCallback owner) {
        this.owner = owner;
    }

    public final void release() {
        ListCache.loadCached(this.owner);
    }

    public final void reset() {
        ((BaseScreen) this.owner.owner).back();
    }
}
