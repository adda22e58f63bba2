package com.evrabex.king.Control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Walking to a tapped tile (auto-route): the A* search that AutoRouteController runs on the map's block grid. */
public class PathFinderTest {

	@Test
	public void routesAroundAWallToTheTarget() {
		// 5x3 map, a wall in column 2 with a gap in the bottom row
		byte[][] m = new byte[3][5];
		m[0][2] = -1;
		m[1][2] = -1;
		PathFinder finder = new PathFinder(5, 3);
		short[] path = finder.findPath((short) 0, (short) 0, (short) 4, (short) 0, (short) 0, m);
		int n = finder.getPathLength();
		assertEquals(8, n); // down 2, right 4, up 2
		for (int i = 0; i < n; i++) {
			assertEquals("never on the wall", 0, m[path[(i << 1) + 1]][path[i << 1]]);
		}
		assertEquals(4, path[(n - 1) << 1]);
		assertEquals(0, path[((n - 1) << 1) + 1]);
	}

	@Test
	public void costLimitCutsTheRoute() {
		byte[][] m = new byte[1][6];
		PathFinder finder = new PathFinder(6, 1);
		short[] path = finder.findPath((short) 0, (short) 0, (short) 5, (short) 0, (short) 2, m);
		assertEquals(1, path[0]);
		assertEquals(2, path[2]);
	}
}
