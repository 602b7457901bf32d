/*
 * Checks that setConvertedPoints records the points with the extreme latitudes and longitudes and
 * clears them on null, and how deep LinkObject.clone copies. The clone is expected to get new
 * lists and a new speed limit, to share the Point and VariableSpeedLimit objects themselves, and
 * to drop latLonZ and speedLimitValue.
 */
package com.nokia.realtimemap.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LinkObjectTest
{
	private static Point point(double lat, double lon)
	{
		Point point = new Point();
		point.lat = lat;
		point.lon = lon;
		return point;
	}

	@Test
	public void setConvertedPointsKeepsTheExtremes()
	{
		// Longitudes 5, 5, 9, 1 make d the minimum and c the maximum; latitudes 10, 12, 8, 12 make
		// c the minimum and tie b and d at the maximum.
		Point a = point(10, 5), b = point(12, 5), c = point(8, 9), d = point(12, 1);
		Points points = new Points();
		points.points.add(a);
		points.points.add(b);
		points.points.add(c);
		points.points.add(d);
		LinkObject link = new LinkObject();
		link.setConvertedPoints(points);

		assertSame(d, link.getMinimumLongitude());
		assertSame(c, link.getMaximumLongitude());
		assertSame(c, link.getMinimumLatitude());
		// b and d share the highest latitude: the earlier one stays
		assertSame(b, link.getMaximumLatitude());

		link.setConvertedPoints(null);
		assertNull(link.getMinimumLongitude());
		assertNull(link.getMaximumLatitude());
	}

	@Test
	public void cloneCopiesListsAndSpeedLimitButSharesPoints()
	{
		LinkObject link = new LinkObject();
		Points points = new Points();
		points.points.add(point(1, 2));
		link.setConvertedPoints(points);
		link.setLatLonZ(new double[] { 1, 2, 0 });
		link.linkPVID = 7L;
		link.direction = LinkObject.DIRECTION_OPEN_TO_REF_NODE;
		link.speedLimit = new SpeedLimit();
		link.speedLimit.fromRefNodeSpeedLimit = 50;
		// speedLimitValue is set here only so the test can show that the clone leaves it null.
		link.speedLimit.speedLimitValue = 50;
		link.variableSpeedLimits = new VariableSpeedLimits();
		link.variableSpeedLimits.variableSpeedLimits.add(new VariableSpeedLimit());
		link.condionalSpeedLimits = new ConditionalSpeedLimits();

		LinkObject clone = link.clone();

		assertEquals(7L, (long) clone.linkPVID);
		assertEquals(LinkObject.DIRECTION_OPEN_TO_REF_NODE, (int) clone.direction);
		assertNotSame(link.getConvertedPoints().points, clone.getConvertedPoints().points);
		// The list is new but holds the same Point object, so changing a point through the clone
		// also changes the original.
		assertSame(link.getConvertedPoints().points.get(0), clone.getConvertedPoints().points.get(0));
		assertSame(link.getMinimumLongitude(), clone.getMinimumLongitude());
		assertNotSame(link.speedLimit, clone.speedLimit);
		assertEquals(50, (int) clone.speedLimit.fromRefNodeSpeedLimit);
		assertNull(clone.speedLimit.speedLimitValue);
		assertNotSame(link.variableSpeedLimits.variableSpeedLimits, clone.variableSpeedLimits.variableSpeedLimits);
		assertSame(link.variableSpeedLimits.variableSpeedLimits.get(0), clone.variableSpeedLimits.variableSpeedLimits.get(0));
		assertNotNull(clone.condionalSpeedLimits);
		assertNotSame(link.condionalSpeedLimits, clone.condionalSpeedLimits);
		// latLonZ is not carried over, even though the original has one.
		assertNull(clone.getLatLonZ());
	}
}
