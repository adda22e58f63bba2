package unnamed;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.evrabex.king.Control.MapScene;

/** The base of the screen-level job tests: one map scene on JobBench's phone for the class. */
public abstract class OnTheMap {
	static MapScene scene;

	@BeforeClass
	public static void bench() {
		scene = JobBench.scene();
	}

	@AfterClass
	public static void release() {
		JobBench.release();
	}
}
