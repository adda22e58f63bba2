/*
 * Base for screens that reload when their state changes: tick checks for a pending change, and
 * commitState moves currentState into previousState, takes stateValue, clears dirty, then calls
 * the subclass reload.
 */
package unnamed;

// 菜单界面基类
public abstract class MenuScreen extends StateBehavior {
	// 重新加载
	public abstract void reload();
	// 有待提交的状态时提交
	public void tick() {
		if(dirty){
			commitState();
			return;
		}
	}
	// 键盘输入
	public abstract void onKey(int key);
	// 消息包
	public abstract void onPacket(PacketReader packet);
	// 暂停
	public abstract void onPause();
	// 切换到上一个面板
	public static void reconnect() {
		(PanelRegistry.getCanvas()).changeTo((PanelRegistry.getCanvas()).getCurrentState());
		(PanelRegistry.getCanvas()).commitState();
	}
	// 保存状态并重新加载
	public void commitState(){
		previousState = currentState;
		currentState = stateValue;
		dirty = false;
		reload();
	}
}
