package com.nokia.realtimemap.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DistanceUtilsTest
{
	@Test
	public void distancesOnKnownValues()
	{
		// one degree of latitude near the equator, one of longitude at 60 degrees north
		assertEquals(110574, DistanceUtils.getGeographicDistanceInMeterWGS(0, 0, 1, 0), 20);
		// At 60 degrees north, one degree of longitude is about half its length at the equator.
		assertEquals(55802, DistanceUtils.getGeographicDistanceInMeterWGS(60, 0, 60, 1), 20);
		assertEquals(0, DistanceUtils.getGeographicDistanceInMeterWGS(52.5, 13.4, 52.5, 13.4), 0);

		// one degree is 111323.87 m, the longitude scaled by the cosine of the first latitude
		assertEquals(111323.87, DistanceUtils.getKartesianDistanceInMeter(0, 0, 1, 0), 0.01);
		// 111323.87 × cos 60° = 55661.94.
		assertEquals(55661.94, DistanceUtils.getKartesianDistanceInMeter(60, 0, 60, 1), 0.01);

		// chords through the ellipsoid: equator to pole, and one degree along the equator
		assertEquals(Math.hypot(6378137, 6356752.3142), DistanceUtils.getGeodesicDistanceInMeterWGS(0, 0, 90, 0), 0.001);
		// A chord of one degree on the equator is 2a·sin(0.5°).
		assertEquals(2 * 6378137 * Math.sin(Math.toRadians(0.5)), DistanceUtils.getGeodesicDistanceInMeterWGS(0, 0, 0, 1), 0.001);
	}

	@Test
	public void midPointOnTheSphere()
	{
		// Halfway along the equator from 0 to 90 is 45.
		assertArrayEquals(new double[] { 0, 45 }, DistanceUtils.calcMidPoint(0, 0, 0, 90), 1e-9);
		// over the pole
		assertEquals(90, DistanceUtils.calcMidPoint(45, 0, 45, 180)[0], 1e-9);
		// across the date line the longitude is not normalized
		assertArrayEquals(new double[] { 0, 180 }, DistanceUtils.calcMidPoint(0, 170, 0, -170), 1e-9);
	}
}
