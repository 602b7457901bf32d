package com.nokia.realtimemap.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.realtimemap.common.LinkObject;
import com.nokia.realtimemap.common.Point;
import com.nokia.realtimemap.common.SpeedLimit;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The decoding rules of both binary parsers, on tiles written here. Tile 8192/4096 has its
 * lower-left corner at lat 0, lon 0, so point offsets read directly as 1e-5 degrees.
 */
public class TileParserTest
{
	private static byte[] tile(byte[]... contents)
	{
		// The header is 27 bytes (1+1+1+4+4+8+4, then 1+2+1). The directory holds 5 bytes per
		// content: an index byte and an int length.
		int size = 27 + 5 * contents.length;
		for (byte[] content : contents)
			size += content.length;
		ByteBuffer tile = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		// The total size written here must equal the array length.
		tile.put((byte) 1).put((byte) 0).put((byte) 13).putInt(8192).putInt(4096).putLong(20122L).putInt(size);
		tile.put((byte) 0).putShort((short) 0).put((byte) contents.length);
		for (int i = 0; i < contents.length; i++)
			tile.put((byte) i).putInt(contents[i].length);
		for (byte[] content : contents)
			tile.put(content);
		return tile.array();
	}

	/** Little-endian 16-bit words. */
	private static byte[] words(int... words)
	{
		// Each value is cut to its low 16 bits.
		ByteBuffer bytes = ByteBuffer.allocate(2 * words.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int word : words)
			bytes.putShort((short) word);
		return bytes.array();
	}

	/** Link, reference node and non-reference node PVIDs of links 1, 2, ... */
	private static byte[] pvids(int links)
	{
		// Each link takes 12 bytes: link, reference node and non-reference node PVID as ints, e.g.
		// 1, 101, 201.
		ByteBuffer bytes = ByteBuffer.allocate(12 * links).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 1; i <= links; i++)
			bytes.putInt(i).putInt(100 + i).putInt(200 + i);
		return bytes.array();
	}

	private static List<LinkObject> parse(boolean rdf, byte[] tile) throws IOException
	{
		RTMTile rtmTile = rdf ? new RDFRTMTileParser().parseBin(new ByteArrayInputStream(tile)) : new GDFDBRTMTileParser().parseBin(new ByteArrayInputStream(tile));
		return rtmTile.linkObjects.linkObjects;
	}

	@Test
	public void geometryGivesPointsZLevelFunctionalClassDirectionAndFerry() throws IOException
	{
		// Each point is two words, lon then lat, in 1e-5 degrees in the low bits. For example, 100
		// and 200 give lon 0.001 and lat 0.002.
		byte[] geometry = words(
				// link 1: a point with z-level 0 and functional class 3, then a last point with
				// z-level 2 that is artificial, a ferry and open from the reference node
				0x3000 | 100, 2 << 12 | 200, 0x8000 | 5 << 12 | 300, 0x8000 | 0x4000 | 0x2000 | 400,
				// link 2: open to the reference node; link 3: closed
				0x8000 | 3 << 12 | 10, 0x1000 | 20,
				0x8000 | 3 << 12 | 30, 40);
		// Both parsers must decode the same bytes the same way.
		for (boolean rdf : new boolean[] { false, true })
		{
			// The speed limit content is empty, so these links get no limits.
			List<LinkObject> links = parse(rdf, tile(geometry, new byte[0], pvids(3)));

			LinkObject link = links.get(0);
			assertEquals(1L, (long) link.linkPVID);
			assertEquals(101L, (long) link.refNodePVID);
			assertEquals(201L, (long) link.nonRefNodePVID);
			assertArrayEquals(new double[] { 0.002, 0.001, 0, 0.004, 0.003, 0 }, link.getLatLonZ(), 1e-12);
			List<Point> points = link.getConvertedPoints().points;
			assertEquals(0, points.get(0).zLevel);
			assertEquals(2, points.get(1).zLevel);
			assertEquals(Boolean.TRUE, points.get(1).isArtificial);
			assertEquals(3, (int) link.functionalClass);
			assertEquals(Boolean.TRUE, link.m_bBoatFerry);
			assertEquals(LinkObject.DIRECTION_OPEN_FROM_REF_NODE, (int) link.direction);

			assertArrayEquals(new double[] { 0.0002, 0.0001, 0 }, links.get(1).getLatLonZ(), 1e-12);
			assertEquals(Boolean.FALSE, links.get(1).m_bBoatFerry);
			assertEquals(LinkObject.DIRECTION_OPEN_TO_REF_NODE, (int) links.get(1).direction);
			assertEquals(LinkObject.DIRECTION_CLOSED_BOTH, (int) links.get(2).direction);
		}
	}

	@Test
	public void speedLimitsInTheirOneTwoAndThreeByteForms() throws IOException
	{
		// links 1 to 6, one last point each: open both ways, from, to, closed, both, both
		byte[] geometry = words(0x8000, 0x3000, 0x8000, 0x2000, 0x8000, 0x1000, 0x8000, 0, 0x8000, 0x3000, 0x8000, 0x3000);
		// In the one-byte form 0x80 is set, 0x40 means mph, and the low bits count 5 units each:
		// 10 gives 50. The direction decides which side gets the value, so the closed link gets
		// none. 0x40 then 5 gives 25 mph both ways, and 0x20, 10, 14 gives 50 from and 70 to the
		// reference node.
		byte[] speedLimits = {
				(byte) (0x80 | 10), // 50 km/h, by direction
				(byte) (0x80 | 0x40 | 6), // 30 mph
				(byte) (0x80 | 8), // 40 km/h
				(byte) (0x80 | 4), // 20 km/h on a closed link
				0x40, 5, // two-byte form: 25 mph both ways
				0x20, 10, 14 }; // three-byte form: 50 and 70 km/h
		for (boolean rdf : new boolean[] { false, true })
		{
			List<LinkObject> links = parse(rdf, tile(geometry, speedLimits, pvids(6)));
			Integer[][] expected = { { 50, 50 }, { 30, null }, { null, 40 }, { null, null }, { 25, 25 }, { 50, 70 } };
			Integer[] units = { SpeedLimit.SPEED_LIMIT_UNIT_KMH, SpeedLimit.SPEED_LIMIT_UNIT_MPH, SpeedLimit.SPEED_LIMIT_UNIT_KMH, SpeedLimit.SPEED_LIMIT_UNIT_KMH, SpeedLimit.SPEED_LIMIT_UNIT_MPH, SpeedLimit.SPEED_LIMIT_UNIT_KMH };
			for (int i = 0; i < 6; i++)
			{
				SpeedLimit speedLimit = links.get(i).speedLimit;
				assertArrayEquals("link " + (i + 1), expected[i], new Integer[] { speedLimit.fromRefNodeSpeedLimit, speedLimit.toRefNodeSpeedLimit });
				assertEquals("link " + (i + 1), units[i], speedLimit.speedLimitUnit);
			}
		}
	}

	@Test
	public void gdfdbRefusesFewerThanThreeContents() throws IOException
	{
		try
		{
			// Only GDFDB is checked here; two contents are one too few.
			parse(false, tile(new byte[0], new byte[0]));
			fail();
		}
		catch (IOException e)
		{
			assertTrue(e.getMessage().contains("content types: 2"));
		}
	}

	@Test
	public void tileCutShortEndsInEOF() throws IOException
	{
		byte[] whole = tile(words(0x8000, 0x3000), new byte[] { (byte) 0x8A }, pvids(1));
		for (boolean rdf : new boolean[] { false, true })
		{
			try
			{
				// Without the last byte the PVID ints run short. The test needs EOFException in
				// particular, not any IOException.
				parse(rdf, Arrays.copyOf(whole, whole.length - 1));
				fail();
			}
			catch (EOFException e)
			{
				// the last byte of the PVIDs is missing
			}
		}
	}
}
