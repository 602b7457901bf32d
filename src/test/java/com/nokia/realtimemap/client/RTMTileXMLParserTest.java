/*
 * Checks the XML tile parser on one hand-written document of three links, each missing more
 * attributes than the one before, and checks that input which is not XML yields null instead of an
 * exception. The parse helper wraps the string in a byte stream and runs the parser once, so no
 * state is shared between tests.
 */
package com.nokia.realtimemap.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nokia.realtimemap.common.LinkObject;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class RTMTileXMLParserTest
{
	private static RTMTile parse(String xml)
	{
		// getBytes uses the platform charset, which is enough here because every test document is
		// plain ASCII.
		return new RTMTileXMLParser(new ByteArrayInputStream(xml.getBytes())).parse();
	}

	@Test
	public void parseReadsLinksSpeedLimitsAndPoints()
	{
		// The first link has a blank ToRefNodeSpeedLimit (' ') and a LinkPVID padded with spaces
		// (' 11 '), so the asserts below cover both blank and padded text: the blank value is
		// expected as null and the padded one as 11.
		RTMTile tile = parse("<RTMTile>"
				+ "<LinkObject FunctionalClass='2' Direction='1' FromRefNodeSpeedLimit='50' ToRefNodeSpeedLimit=' ' Unit='1'>"
				+ "<LinkPVID> 11 </LinkPVID><RefNodePVID>12</RefNodePVID><NonRefNodePVID>13</NonRefNodePVID>"
				+ "<Point Latitude='52.5' Longitude='13.4'/><Point Latitude='52.6' Longitude='13.5'/></LinkObject>"
				+ "<LinkObject FunctionalClass='5' Direction='0'>"
				+ "<LinkPVID>21</LinkPVID><RefNodePVID>22</RefNodePVID><NonRefNodePVID>23</NonRefNodePVID></LinkObject>"
				+ "<LinkObject><LinkPVID>31</LinkPVID><RefNodePVID>32</RefNodePVID><NonRefNodePVID>33</NonRefNodePVID></LinkObject>"
				+ "</RTMTile>");

		assertEquals(3, tile.linkObjects.linkObjects.size());
		LinkObject link = tile.linkObjects.linkObjects.get(0);
		assertEquals(2, (int) link.functionalClass);
		assertEquals(1, (int) link.direction);
		assertEquals(50, (int) link.speedLimit.fromRefNodeSpeedLimit);
		assertNull(link.speedLimit.toRefNodeSpeedLimit);
		assertEquals(1, (int) link.speedLimit.speedLimitUnit);
		assertEquals(11L, (long) link.linkPVID);
		assertEquals(12L, (long) link.refNodePVID);
		assertEquals(13L, (long) link.nonRefNodePVID);
		// The two points (52.5, 13.4) and (52.6, 13.5) flatten to lat, lon, z triples with z 0,
		// and a delta of 0 demands exact values.
		assertArrayEquals(new double[] { 52.5, 13.4, 0, 52.6, 13.5, 0 }, link.getLatLonZ(), 0);

		// a link without points or speed limit attributes
		link = tile.linkObjects.linkObjects.get(1);
		assertEquals(21L, (long) link.linkPVID);
		// A link with no Point elements gives null here, not an empty array.
		assertNull(link.getLatLonZ());
		// The speedLimit object itself is expected to exist even without attributes, because only
		// its fields are checked for null.
		assertNull(link.speedLimit.fromRefNodeSpeedLimit);
		assertNull(link.speedLimit.speedLimitUnit);

		// a link without functional class and direction
		link = tile.linkObjects.linkObjects.get(2);
		assertEquals(31L, (long) link.linkPVID);
		assertNull(link.functionalClass);
		assertNull(link.direction);
	}

	@Test
	public void documentThatIsNotXmlGivesNull()
	{
		assertNull(parse("not a tile"));
	}
}
