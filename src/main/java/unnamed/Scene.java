package unnamed;

/**
 * 场景句柄：MIDlet 启动时交给 UiHelper 保存
 */
public final class Scene {
}
