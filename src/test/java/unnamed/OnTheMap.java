package unnamed;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

/** The base of the screen-level job tests: one map scene on JobBench's phone for the class. */
public abstract class OnTheMap {
	static MapScene scene;

	@BeforeClass
	public static void bench() {
		scene = JobBench.scene();
	}

	/** the hero on tile (10,10) of the map, its routes laid on it */
	static void heroAt10x10() {
		MapCell cell = new MapCell();
		cell.setPoint(new ShortPoint());
		cell.getPoint().setOffsetX((short) 10);
		cell.getPoint().setOffsetY((short) 10);
		GameContext.getInstance().setCell(cell);
		GameContext.getInstance().speed = 80;
		GameLoop.getContext().placeHeroOnMap();
		AutoRouteController.getInstance().loadMap(GameLoop.getContext().map);
	}

	@AfterClass
	public static void release() {
		JobBench.release();
	}
}
