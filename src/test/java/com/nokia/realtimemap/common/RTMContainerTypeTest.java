/*
 * Checks both lookups of RTMContainerType: each of the four real container types must map to its
 * table name and its display label, and INVALID must give null from both lookups instead of
 * throwing.
 */
package com.nokia.realtimemap.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RTMContainerTypeTest
{
	@Test
	public void tableNamesAndLabelsAndNoneForInvalid()
	{
		assertEquals("RTM_BIN_POLY", RTMContainerType.getTableNameForContainerType(RTMContainerType.POLYLINE));
		assertEquals("RTM_BIN_SPEED", RTMContainerType.getTableNameForContainerType(RTMContainerType.SPEEDLIMIT));
		assertEquals("RTM_BIN_PVID", RTMContainerType.getTableNameForContainerType(RTMContainerType.PERMANENT_LINK_ID));
		assertEquals("RTM_BIN_RNI", RTMContainerType.getTableNameForContainerType(RTMContainerType.ROAD_NETWORK_INFORMATION));
		// INVALID gets null, so a caller must check for null before building a table query.
		assertNull(RTMContainerType.getTableNameForContainerType(RTMContainerType.INVALID));

		assertEquals("Polyline", RTMContainerType.convertToString(RTMContainerType.POLYLINE));
		assertEquals("Speedlimit", RTMContainerType.convertToString(RTMContainerType.SPEEDLIMIT));
		assertEquals("Permanent Link ID", RTMContainerType.convertToString(RTMContainerType.PERMANENT_LINK_ID));
		assertEquals("Road Network Information", RTMContainerType.convertToString(RTMContainerType.ROAD_NETWORK_INFORMATION));
		assertNull(RTMContainerType.convertToString(RTMContainerType.INVALID));
	}
}
