/*
 * Checks how RTMLayer turns points into tile columns and rows, decides whether a link lies within
 * one tile, lists the tiles a link or segment passes through in travel order, and splits a link at
 * tile borders. JUnit builds a new instance for each test, so the level-2 layer field is fresh
 * every time, and one test also uses a level-13 layer.
 */
package com.nokia.realtimemap.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Level 2: 8 columns and 4 rows of 45 by 45 degrees; tile 4/2 has its lower-left corner at 0/0.
 */
public class RTMLayerTest
{
	private RTMLayer layer = new RTMLayer(2);

	private static Point point(double lat, double lon)
	{
		Point point = new Point();
		point.lat = lat;
		point.lon = lon;
		return point;
	}

	private static LinkObject link(Point... points)
	{
		LinkObject link = new LinkObject();
		Points converted = new Points();
		for (Point point : points)
			converted.points.add(point);
		link.setConvertedPoints(converted);
		return link;
	}

	private static String tiles(List<RTMTileObject> tiles)
	{
		List<String> ids = new ArrayList<String>();
		for (RTMTileObject tile : tiles)
			ids.add(tile.getTileX() + "_" + tile.getTileY());
		return ids.toString();
	}

	@Test
	public void tileFromPointClampsTheEastAndNorthEdgesAndRefusesOutside()
	{
		assertEquals(4, layer.getTileXFromLongitude(point(0, 0)));
		assertEquals(0, layer.getTileXFromLongitude(point(0, -180)));
		// Lon 180 would give column (180 + 180) / 45 = 8, one past the last column, so it is
		// clamped to 7; 180.5 lies outside and gives −1.
		assertEquals(7, layer.getTileXFromLongitude(point(0, 180)));
		assertEquals(-1, layer.getTileXFromLongitude(point(0, 180.5)));
		assertEquals(-1, layer.getTileXFromLongitude(point(0, -181)));
		assertEquals(2, layer.getTileYFromLatitude(point(10, 0)));
		// Lat 90 would give row 180 / 45 = 4, so it is clamped to the last row, 3.
		assertEquals(3, layer.getTileYFromLatitude(point(90, 0)));
		assertEquals(-1, layer.getTileYFromLatitude(point(-90.5, 0)));
	}

	@Test
	public void linkInOneTileOrAcrossTiles()
	{
		// Both points lie within lon 0 to 45 and lat 0 to 45, which is tile 4/2.
		RTMTileObject tile = layer.getIsLinkPartOfOnlyOneTile(link(point(10, 10), point(20, 30)));
		assertEquals("4_2", tile.getTileX() + "_" + tile.getTileY());
		// Lat 50 lies in row 3, so this link spans two tiles and gets null.
		assertNull(layer.getIsLinkPartOfOnlyOneTile(link(point(10, 10), point(50, 30))));
		assertNull(layer.getIsLinkPartOfOnlyOneTile(new LinkObject()));

		// a straight run fills its column; a diagonal walks its segments
		assertEquals("[4_2, 4_3]", tiles(layer.getTilesForLink(link(point(10, 10), point(50, 30)))));
		// The second segment, from (40, 60) to (50, 100), crosses lat 45 at lon 80, still column
		// 5, and then lon 90 into column 6; the shared tile 5_2 is listed only once.
		assertEquals("[4_2, 5_2, 5_3, 6_3]", tiles(layer.getTilesForLink(link(point(10, 10), point(40, 60), point(50, 100)))));
		assertNull(layer.getTilesForLink(null));
	}

	@Test
	public void tilesForPointsComeInTravelOrder()
	{
		// Going west from lon 10 to −60 passes columns 4, 3 and 2, listed in travel order rather
		// than ascending.
		assertEquals("[4_2, 3_2, 2_2]", tiles(layer.getTilesForPoints(point(10, 10), point(10, -60))));
		assertEquals("[4_3, 4_2, 4_1]", tiles(layer.getTilesForPoints(point(50, 10), point(-10, 10))));
		assertEquals("[6_3, 6_2, 5_2]", tiles(layer.getTilesForPoints(point(50, 100), point(10, 80))));
		// from the corner of level-13 tile 3000/1000 diagonally into 2999/999: the halves never
		// fit one column or row
		double lat = 1000 * 180.0 / 8192 - 90, lon = 3000 * 360.0 / 16384 - 180;
		assertEquals("[3000_1000, 2999_999]", tiles(new RTMLayer(13).getTilesForPoints(point(lat, lon), point(lat - 1e-5, lon - 1e-5))));
		// A missing end point gives null, not an empty list.
		assertNull(layer.getTilesForPoints(point(0, 0), null));
	}

	@Test
	public void splitLinkCutsAtTileBordersWithArtificialPoints()
	{
		// The run from lon 10 to 100 crosses the borders at 45 and 90, giving three pieces in
		// tiles 4, 5 and 6.
		List<LinkObject> pieces = layer.splitLinkOnTiles(link(point(10, 10), point(10, 100)));

		assertEquals(3, pieces.size());
		double[][] lons = { { 10, 45 }, { 45, 90 }, { 90, 100 } };
		for (int i = 0; i < 3; i++)
		{
			LinkObject piece = pieces.get(i);
			assertEquals(4 + i, piece.iTileX);
			assertEquals(2, piece.iTileY);
			List<Point> points = piece.getConvertedPoints().points;
			assertEquals(2, points.size());
			assertEquals(lons[i][0], points.get(0).lon, 1e-9);
			assertEquals(lons[i][1], points.get(1).lon, 1e-9);
			assertEquals(10, points.get(1).lat, 1e-9);
			// The border points inserted by the split are marked artificial, while the last piece
			// ends on the original point, whose flag was never set.
			assertEquals(i < 2 ? Boolean.TRUE : null, points.get(1).isArtificial);
		}

		// a link inside one tile comes back as it is, with its tile set
		LinkObject link = link(point(10, 10), point(20, 30));
		pieces = layer.splitLinkOnTiles(link);
		assertEquals(1, pieces.size());
		assertEquals(link, pieces.get(0));
		// The tile is set on the original object, which is returned itself rather than as a copy.
		assertEquals(4, link.iTileX);
	}
}
