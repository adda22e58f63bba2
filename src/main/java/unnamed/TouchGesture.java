/*
 * Singleton that watches a 70-pixel square at the top of the screen, just right of MapScene.barX,
 * and sends key 40 to the map scene when a touch that began there is released without leaving it.
 * It acts only while StateFlags.isPhaseZero() holds.
 */
package unnamed;

public final class TouchGesture{
	/**
	 * Read once when the instance is built; later changes to barX do not move the square.
	 */
	private final int startX = com.evrabex.king.Control.MapScene.barX;
	private static TouchGesture instance;
	private int state;
	private boolean moved;
	
	public TouchGesture() {
		reset();
	}
	
	private boolean inArea(int x, int y){
		if(x > startX && x < startX + 70
		   && y > 0 && y < 70)
			return true;
		return false;
	}
	
	public final boolean onTouch(PointerState pointerState) {
		if(!StateFlags.isPhaseZero())
			return false;
		if(!inArea(pointerState.startPos[0], pointerState.startPos[1]))
			return false;
			
		final int lastState = (pointerState.pressed || pointerState.moved  || pointerState.tapped) ? -1 : state;
		if (pointerState.pressed || lastState == 0) {
			state = 0;
			int downX = 0;
			int downY = 0;
		}
		if (pointerState.moved || lastState == 3) {
			state = 3;
			if(!inArea(pointerState.currentPos[0], pointerState.currentPos[1]))
				moved = true;
		}
		if (pointerState.tapped) {
			if(!moved)
				com.evrabex.king.Control.ActionController.getMapScene().onKey(40);
			reset();
		}
		return true;
	}
	private void reset() {
		moved = false;
		state = -1;
	}
	
	public static TouchGesture getInstance() {
		if (instance == null) {
			instance = new TouchGesture();
		}
		return instance;
	}
}
