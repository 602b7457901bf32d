/*
 * Checks RTMTileObject's geometry: the tile's corners are derived from its level and indices,
 * containment is half-open, and a segment that leaves the tile is cut where it crosses the border.
 * The shared tile covers lat and lon from 0 to 45. The helpers build points and print them as
 * "lat/lon", so each double is compared exactly as printed.
 */
package com.nokia.realtimemap.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RTMTileObjectTest
{
	// level 2, tile 4/2: lat 0 to 45, lon 0 to 45
	private RTMTileObject tile = new RTMTileObject(2, 4, 2);

	private static Point point(double lat, double lon)
	{
		Point point = new Point();
		point.lat = lat;
		point.lon = lon;
		return point;
	}

	private static String text(Point point)
	{
		return point.lat + "/" + point.lon;
	}

	@Test
	public void cornersFollowTheLayerGrid()
	{
		// At level 1 a tile is 90 degrees on each side, so tile 1/0 spans -90 to 0 on both axes;
		// at level 2 it is 45.
		RTMTileObject level1 = new RTMTileObject(1, 1, 0);
		assertEquals("-90.0/-90.0", text(level1.getLowerLeftCoordinate()));
		assertEquals("0.0/0.0", text(level1.getUpperRightCoordinate()));
		assertEquals("0.0/0.0", text(tile.getLowerLeftCoordinate()));
		assertEquals("45.0/45.0", text(tile.getUpperRightCoordinate()));
	}

	@Test
	public void lowerAndLeftBordersBelongToTheTileUpperAndRightDoNot()
	{
		// Lat or lon equal to 0 lies inside the tile, 45 on either axis lies outside, and so does
		// anything below 0.
		assertTrue(tile.getIsPointInTile(point(0, 0)));
		assertTrue(tile.getIsPointInTile(point(44.9, 44.9)));
		assertFalse(tile.getIsPointInTile(point(45, 10)));
		assertFalse(tile.getIsPointInTile(point(10, 45)));
		assertFalse(tile.getIsPointInTile(point(-0.1, 10)));
	}

	@Test
	public void intersectionPointOnEachSide()
	{
		Point start = point(10, 20);
		// A non-zero z-level on start shows that the intersection point takes its z-level from
		// start.
		start.zLevel = 2;
		Point up = tile.getIntersectionPoint(start, point(60, 20));
		assertEquals("45.0/20.0", text(up));
		assertEquals(2, up.zLevel);
		assertEquals("0.0/20.0", text(tile.getIntersectionPoint(start, point(-5, 20))));
		assertEquals("10.0/0.0", text(tile.getIntersectionPoint(start, point(10, -5))));
		assertEquals("10.0/45.0", text(tile.getIntersectionPoint(start, point(10, 60))));

		// diagonals: through the top at lon 27.5, through the right at lat 30, the left at lat 5
		assertEquals("45.0/27.5", text(tile.getIntersectionPoint(point(10, 10), point(50, 30))));
		// Lon reaches 45 two thirds of the way along the segment, where lat is 10+30*2/3 = 30.
		assertEquals("30.0/45.0", text(tile.getIntersectionPoint(point(10, 5), point(40, 65))));
		assertEquals("5.0/0.0", text(tile.getIntersectionPoint(point(10, 20), point(0, -20))));
		// Lat reaches 0 halfway along, where lon is 20+40/2 = 40.
		assertEquals("0.0/40.0", text(tile.getIntersectionPoint(point(10, 20), point(-10, 60))));

		// A segment that lies entirely outside the tile, one that stays inside it, and a null end
		// point each give null.
		assertNull(tile.getIntersectionPoint(point(50, 20), point(60, 20)));
		assertNull(tile.getIntersectionPoint(start, point(20, 30)));
		assertNull(tile.getIntersectionPoint(start, null));
	}
}
