/*
 * Decodes a binary little-endian real-time-map tile into an RTMTile with tile coordinates, the
 * lower-left corner, and links that carry shape points, direction, ferry flag, functional class
 * and speed limits. parseBin reads a fixed header and a table of content sections, and copies each
 * section into its own in-memory stream. It then decodes section 2 (network PVIDs) first, because
 * that section creates the links that section 0 (geometry) and section 1 (speed limits) walk by
 * index. Geometry runs before speed limits, because speed limit decoding reads each link's
 * direction. Multi-byte fields pass through readLE, which reverses them for DataInputStream's
 * big-endian readers.
 */
package com.nokia.realtimemap.client;

import com.nokia.realtimemap.common.LinkObject;
import com.nokia.realtimemap.common.Point;
import com.nokia.realtimemap.common.Points;
import com.nokia.realtimemap.common.SpeedLimit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RDFRTMTileParser {
	/**
	 * Zoom level of the tiling grid used by both corner methods. At 13 there are 2 << 13 = 16384
	 * tile columns and 2 << 12 = 8192 rows. As a mutable static, changing it changes the grid for
	 * every instance.
	 */
	public static int RTM_ZOOM_LEVEL = 13;

	/**
	 * Parses one tile and returns it with links, geometry and speed limits filled in. It reads
	 * exactly the header plus the declared section bytes, and throws EOFException (an IOException)
	 * if the stream ends first; the version and length fields are only printed.
	 */
	public RTMTile parseBin(InputStream in) throws IOException {
		DataInputStream dis = new DataInputStream(in);

		RTMTile rtmTile = new RTMTile();

		// Header layout in stream order: three single bytes (major version, minor version, tiling
		// level), then tx and ty as 4-byte ints, an 8-byte version and a 4-byte length, all
		// little-endian.
		int protocolMajorVersion = readLE(dis,1).read();
		int protocolMinorVersion = readLE(dis,1).read();
		int tilingLevel = readLE(dis,1).read();
		int tx = readLE(dis,4).readInt();
		int ty = readLE(dis,4).readInt();
		long version = readLE(dis,8).readLong();
		int length =  readLE(dis,4).readInt();
		
		System.out.println("protocolMajorVersion: " + protocolMajorVersion);
		System.out.println("protocolMinorVersion: " + protocolMinorVersion);
		System.out.println("tilingLevel: " + tilingLevel);
		System.out.println("Tx: " + tx);
		System.out.println("Ty: " + ty);
		System.out.println("Version: "+ version);
		System.out.println("Size of Tile and its Header:                     " + length + " bytes");
		System.out.println("Size of Tile and its Header and 20 bytes envelope: " + (length+20) + " bytes");
		
		rtmTile.tileX = tx;
		rtmTile.tileY = ty;
		
		
		// The lower-left corner is the origin that every geometry delta is added to, so it must be
		// set before readContentGeometry runs.
		double [] latLon = getLowerLeftLatLon(new int [] {tx,ty});
		
		rtmTile.lowerLeftLat = latLon[0];
		rtmTile.lowerLeftLon= latLon[1];

		System.out.println("Lowerleft lat/lon: " +  rtmTile.lowerLeftLat +"/" + rtmTile.lowerLeftLon);
		
		// reserved byte
		readLE(dis,1).read();
			
		// After the reserved byte comes a 2-byte signed count; stream values above 32767 come out
		// negative after the cast.
		rtmTile.numberOfSameModifiedLinks = (int) readLE(dis,2).readShort();
		
		// One unsigned byte, so up to 255 sections. Each section then has a table entry of a
		// 1-byte type id, which is skipped, and a 4-byte size, so sections are addressed by table
		// position, not by type id.
		int numberOfContentTypes = readLE(dis,1).read();
		
		int [] contentSizes = new int [numberOfContentTypes];
		
		DataInputStream [] dataInputStreams = new DataInputStream[numberOfContentTypes];

		int totalSize = 0;
		
		for (int i = 0 ; i < numberOfContentTypes; i++) {
			// Content Type
			readLE(dis,1).read();
			
			// Number of Bytes
			int nrOfBytes =  readLE(dis,4).readInt();
			
			contentSizes[i] = nrOfBytes;
			
			totalSize+=nrOfBytes;
			
			System.out.println("content size[" +i +"]: " + contentSizes[i]);
		}		
		
		
		// Payloads follow the whole table in the same order. Each one is copied whole, so a
		// section decoder cannot read into the next section.
		for (int i = 0 ; i < numberOfContentTypes; i++) {

			dataInputStreams[i] = readBytes(dis,contentSizes[i]);
		}
		
		// each network PVID entry takes 12 bytes
		for (int i=0;i<contentSizes[2];i+=12) {
			// Section 2 holds 12-byte link records, and the loop runs once per started 12 bytes.
			// So 24 bytes give two links, while 30 bytes give a third read that needs 12 bytes
			// with only 6 left and throws EOFException. At least three sections are required here,
			// or indexing throws ArrayIndexOutOfBoundsException.
			readContentNetworkPVIDs(rtmTile,dataInputStreams[2]);
		}
		
		int cnt = 0;
		for (LinkObject link : rtmTile.linkObjects.linkObjects) {
			System.out.println(cnt++ + " PVID LinkPvid: " + link.linkPVID);
		}
		// Geometry and speed limits are decoded only when at least one link was read, since both
		// match their entries to links by position.
		if (rtmTile.linkObjects != null){
			if (rtmTile.linkObjects.linkObjects != null) {
				if (rtmTile.linkObjects.linkObjects.size() > 0) {
					
					
					// An exception inside geometry decoding is printed and parsing goes on,
					// leaving links past the failure without points from this section.
					try {
						readContentGeometry(rtmTile, dataInputStreams[0], contentSizes[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					readContentSpeedLimit(rtmTile, dataInputStreams[1], contentSizes[1]);
					
					readContentNetworkInformation(rtmTile, dataInputStreams[2], contentSizes[2]);
				}
			}
			
			
		}
		

		return rtmTile;
	}
	
	/**
	 * Copies exactly size bytes into a byte array and wraps it in its own stream, so each section
	 * is decoded independently of the main stream's position. A size of 0 yields an empty stream,
	 * and a negative size is rejected.
	 */
	private DataInputStream readBytes(DataInputStream dis, int size) throws IOException {
		if (size < 0) {
			throw new IOException("Invalid content size: " + size);
		}
		
		// Reads in chunks of at most 8192 bytes, so a large declared size does not allocate a
		// large buffer up front. For example, 20000 bytes are read as 8192, 8192 and 3616, or in
		// smaller pieces if read returns less.
		byte [] buf = new byte[Math.min(size, 8192)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);
		
		int remaining = size;
		while (remaining > 0) {
			
			// read may return fewer bytes than asked, so the loop continues until remaining
			// reaches 0; -1 means the stream ended inside the section.
			int n = dis.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException("Unexpected end of tile data");
			}
			bos.write(buf, 0, n);
			remaining -= n;
		}
		
		return new DataInputStream(new ByteArrayInputStream(bos.toByteArray())); 
	}
	
	/**
	 * Performs Parsing of the Geometry of LinkObjects
	 * 
	 * @param rtmTile
	 * @param dis
	 * @param size 
	 * @throws Exception 
	 */
	private void readContentGeometry(RTMTile rtmTile, DataInputStream dis,  int size) throws Exception {
		int byteIndex = 0;
		int linkObjectIdx = 0;
		boolean firstShape = true;
		Points points = new Points();
		int latSection;
		int lonSection;
			
		int speedLimitLinkIdx = 0;
		
		// Each shape point is 4 bytes: a 16-bit lon section then a 16-bit lat section. Points
		// collect for the current link until one has bit 15 of its lon section set, which closes
		// the link. The loop ends when the section's bytes are used up or every link has its
		// points.
		while ((byteIndex < size) && (linkObjectIdx < rtmTile.linkObjects.linkObjects.size())) {
			
			LinkObject linkObject = rtmTile.linkObjects.linkObjects.get(linkObjectIdx);
			
			System.out.println(speedLimitLinkIdx++ + " Speedlimit-LinkPVID: " + linkObject.linkPVID);
			
			lonSection = readLE(dis,2).readUnsignedShort(); //lonSection 16 bit
			latSection = readLE(dis,2).readUnsignedShort(); //latSection 16 bit	
			
			if (linkObject.linkPVID.equals(52309347L)) {
				System.out.println(".");
			}
			
			// Bit 15 marks the link's last point. Example: lonSection 0x9123 has bit 15 set and
			// bits 12 to 14 equal to 1, giving zLevel 1 - 3 = -2. Its low 12 bits are 0x123 = 291,
			// giving a longitude offset of 0.00291 degrees.
			int value = lonSection >>> 15 & 1;
			
			boolean isLastPoint = false;
			
			if (value == 1) {
				isLastPoint = true;
			}
			
			if (isLastPoint) {
				
				// Three bits give 0 to 7, which the subtraction shifts to a z-level range of -3 to
				// 4.
				int zLevel = ((lonSection >>> 12) & (int) (Math.pow(2, 3) - 1)) - 3;
				System.out.println("\t Is Last Point               : true");
				System.out.println("\t ZLevel                      : " + zLevel);
				
				if (value < -3) {
					throw new Exception("ZLEVEL for " + linkObject.linkPVID + "=" + value + " is wrongly coded.");
				}
				
				// lon -> Delta Longitude
				value = lonSection & (int) (Math.pow(2, 12)  -1); 
				// Offsets are in units of 0.00001 degrees, so 12 bits reach at most 4095 * 0.00001
				// = 0.04095 degrees from the tile's lower-left corner.
				double deltaLon = value / 100000.0;
				
				// Lat section: 
				
				// isFirstShapePointArtificial 
				
				int isFirstShapePointArtificial = latSection >>> 15 & 1;
				
				// 2nd bit = isFerryLink
				
				int isFerryLink = latSection >>> 14 & 1;
				
				// 3rd bit etc.  
				int travelDirectionFromRefNode = latSection >>>  13 & 1;
				int travelDirectionToRefNode = latSection >>> 12 & 1;
				
				System.out.println("\t isFirstShapePointArtificial : " + isFirstShapePointArtificial);
				System.out.println("\t isFerryLink                 : " + isFerryLink);
				System.out.println("\t travelDirectionFromRefNode  : " + travelDirectionFromRefNode);
				System.out.println("\t travelDirectionToRefNode    : " + travelDirectionToRefNode);
				
				linkObject.m_bBoatFerry = isFerryLink == 1;
				
				// Both travel bits set, only from-ref set or only to-ref set map to open both,
				// from-ref or to-ref; neither set means closed both ways. Every branch below
				// overwrites this first assignment.
				linkObject.direction = LinkObject.DIRECTION_OPEN_BOTH;
				if (travelDirectionFromRefNode == 1) {
					if (travelDirectionToRefNode == 1) {
						linkObject.direction = LinkObject.DIRECTION_OPEN_BOTH;
					} else {
						linkObject.direction = LinkObject.DIRECTION_OPEN_FROM_REF_NODE;
					}
				} else {
					if (travelDirectionToRefNode == 1) {
						linkObject.direction = LinkObject.DIRECTION_OPEN_TO_REF_NODE;
					} else {
						linkObject.direction = LinkObject.DIRECTION_CLOSED_BOTH;
					}
				}
				
				// lower 12 bits: Delta Lat
				
				value = latSection & (int) (Math.pow(2, 12) -1);
				double deltaLat = value / 100000.0;
				
				Point point = new Point();
				point.isArtificial = isFirstShapePointArtificial == 1;
				point.lat = deltaLat + rtmTile.lowerLeftLat;
				point.lon = deltaLon + rtmTile.lowerLeftLon;
				
				System.out.println("\t Last Point");
				System.out.println("\t Lat                         : " + point.lat);
				System.out.println("\t Lon                         : " + point.lon);
				
				point.zLevel = zLevel;
				
				points.points.add(point);
				
				// The finished point list and its flat lat/lon/z array are attached to the link.
				// The index then moves on, so the following points belong to the next link.
				linkObject.setConvertedPoints(points);				
				linkObject.setLatLonZ(convertToArrays(points));		
				
				linkObjectIdx++;
				
				
				// A new Points object is started so the list just attached is not extended by the
				// next link's points.
				if (linkObjectIdx < rtmTile.linkObjects.linkObjects.size()){
					points = new Points();
				}
				firstShape = true;
				System.out.println("---");
			} else { // if (isLastPoint)
					
				Point point = new Point();
								
				// Intermediate points use the same lon section layout as the last point. Their lat
				// section carries an artificial flag (printed only) and a functional class instead
				// of ferry and direction bits.
				int zLevel = ((lonSection >>> 12) & (int) (Math.pow(2, 3) - 1)) - 3;
				
				// lon -> Delta Longitude
				value = lonSection & (int) (Math.pow(2, 12)  -1); 
				double deltaLon = value / 100000.0;
				
				
				// top bit of latSection: isArtificial
				value = latSection >>> 15 & 1;
				
				System.out.println("\t Is artificial               : " + value);
					
				// next 3 bits: functionalClass - 1
				value = latSection >>> 12 & (int) (Math.pow(2, 3)  -1);
				// Three bits store the class minus one, so stored values 0 to 7 give classes 1 to
				// 8. Each intermediate point overwrites the link's class, so the last one read
				// wins.
				value++;
				
				System.out.println("\t b: " + value);
				
				if (value > 0)  {
					linkObject.functionalClass = value;
				}	 
				
				System.out.println("\t Functional Class:           :" + linkObject.functionalClass);
				
				// lower 12 bits: Delta LAT 
					
				value = latSection & (int) (Math.pow(2, 12) -1);
				double deltaLat = value / 100000.0;
				
				point.lat = deltaLat + rtmTile.lowerLeftLat;
				point.lon = deltaLon + rtmTile.lowerLeftLon;
				
				System.out.println("\t Lat                         : " + point.lat);
				System.out.println("\t Lon                         : " + point.lon);
				
				point.zLevel = zLevel;
				points.points.add(point);			
				
				
			}
			
			// Every point, last or not, consumes exactly 4 bytes of the section.
			byteIndex += 4;
		}
		
	}
	
	/**
	 * convert Points to Array.
	 * 
	 * @param points
	 * @return double [] lat, lon, z
	 */
	private double[] convertToArrays(Points points) {
		
		// Three slots per point, so 2 points give an array of 6. The third slot of each triple is
		// written as 0, not the point's zLevel.
		double [] latLonZs = new double[points.points.size()*3];
		
		int idx = 0;
		
		if (points.points.size() > 1) {
			System.out.println(".");
		}
		for (Point point : points.points) {
			latLonZs[idx] = point.lat;
			latLonZs[idx+1] = point.lon;
			latLonZs[idx+2] = 0;
			idx+=3;
		}
		
		return latLonZs;
	}

	/**
	 * Reads in Speed Limit Data from Content 2.
	 * Links are walked in same order as in Content 3
	 * (LinkObjects).
	 * 
	 * @param rtmTile
	 * @param dis
	 * @param size 
	 * @throws IOException 
	 */
	private void readContentSpeedLimit(RTMTile rtmTile, DataInputStream dis, int size) throws IOException {
		int speedLimitDec;
		int byteIdx=0;
		int b;
		int linkObjectIdx=0;
		
		
		// One entry per link, in link order. An entry takes 1, 2 or 3 bytes, and byteIdx counts
		// them so the loop stops at the section's end.
		while ((byteIdx < size) && (linkObjectIdx < rtmTile.linkObjects.linkObjects.size())) {
			
			LinkObject linkObject = rtmTile.linkObjects.linkObjects.get(linkObjectIdx);
			
			speedLimitDec = readLE(dis,1).read();
			
			// bit 0 (first -> most significant bit)
			b = speedLimitDec >>> 7 & 1;
			
			// Top bit set means a one-byte entry whose single value is applied according to the
			// link's direction. A link closed in both directions keeps both speed fields unset.
			if (b == 1) {
				SpeedLimit speedLimit = getSpeedLimit(speedLimitDec);
				
				if (linkObject.direction.equals(LinkObject.DIRECTION_OPEN_FROM_REF_NODE)) {
					speedLimit.fromRefNodeSpeedLimit = speedLimit.speedLimitValue;
				} else if (linkObject.direction.equals(LinkObject.DIRECTION_OPEN_TO_REF_NODE)) {
					speedLimit.toRefNodeSpeedLimit = speedLimit.speedLimitValue;
				} else if (linkObject.direction.equals(LinkObject.DIRECTION_OPEN_BOTH)) {
					speedLimit.fromRefNodeSpeedLimit = speedLimit.speedLimitValue;
					speedLimit.toRefNodeSpeedLimit = speedLimit.speedLimitValue;
				}
				
				linkObject.speedLimit = speedLimit;
				
				linkObjectIdx++;
				byteIdx++;
				
			} else {
				// Top bit clear means bit 6 gives the unit and bit 5 tells whether one or two
				// value bytes follow.
				byteIdx++;
				SpeedLimit speedLimit = new SpeedLimit();
				
				b = speedLimitDec >>> 6 & 1;
				if (b == 0) {
					speedLimit.speedLimitUnit = SpeedLimit.SPEED_LIMIT_UNIT_KMH; 
				} else {
					speedLimit.speedLimitUnit = SpeedLimit.SPEED_LIMIT_UNIT_MPH;
				}
				int nrOfGeneralSpeedLimitIndicator = speedLimitDec >>> 5 & 1;
				
				if (nrOfGeneralSpeedLimitIndicator == 0) {
					// With one following byte, its value applies to both directions.
					int speedLimitDec2 = readLE(dis,1).read();
					
					byteIdx++;
					
					SpeedLimit speedLimit2 = getSpeedLimit(speedLimitDec2);
					
					speedLimit.fromRefNodeSpeedLimit = speedLimit2.speedLimitValue;
					speedLimit.toRefNodeSpeedLimit = speedLimit2.speedLimitValue;
					
				} else {
					// With two following bytes, the first is the from-ref value and the second the
					// to-ref value.
					int speedLimitDec2 = readLE(dis,1).read();
					byteIdx++;
					int speedLimitDec3 = readLE(dis,1).read();
					byteIdx++;
					
					SpeedLimit speedLimit2 = getSpeedLimit(speedLimitDec2);
					SpeedLimit speedLimit3 = getSpeedLimit(speedLimitDec3);
					speedLimit.fromRefNodeSpeedLimit = speedLimit2.speedLimitValue;
					speedLimit.toRefNodeSpeedLimit = speedLimit3.speedLimitValue;
					
				}
				linkObject.speedLimit = speedLimit;
				
				linkObjectIdx++;
				
			}// if (b == 1 )
			
		}
		
		
	}
		
	/**
	 * Parses 1-Byte Speed Limit Values
	 * 
	 * @param speedLimitDec
	 * @return SpeedLimit Object with parsed values.
	 */
	private SpeedLimit getSpeedLimit(int speedLimitDec) {

		// Bit 6 selects km/h (0) or mph (1), bit 5 is the posted flag, and the low 5 bits times 5
		// give the value, 0 to 155. Example: 0xCC has bit 6 set (mph), bit 5 clear and low bits
		// 01100 = 12, giving 60.
		SpeedLimit speedLimit = new SpeedLimit();
		
		int b = speedLimitDec >>> 6 & 1;
		
		if (b == 0) {
			speedLimit.speedLimitUnit = SpeedLimit.SPEED_LIMIT_UNIT_KMH; 
		} else {
			speedLimit.speedLimitUnit = SpeedLimit.SPEED_LIMIT_UNIT_MPH;
		}
		b = speedLimitDec >>> 5 & 1;
		
		speedLimit.postedFlag = b;
		
		int speedLimitValue = speedLimitDec & (int) (Math.pow(2, 5) -1);
		
		speedLimit.speedLimitValue  = speedLimitValue * 5;
		
		
		return speedLimit;
	}

	/**
	 * Parses Content 3: Network PVIDs
	 * 
	 * @param tile
	 * @param dis
	 * @throws IOException
	 */
	private void readContentNetworkPVIDs(RTMTile tile, DataInputStream dis) throws IOException {
		// Each record is three 4-byte little-endian unsigned ids, masked into longs so values
		// above 2147483647 stay positive. For example, bytes FF FF FF FF read as -1 and become
		// 4294967295.
		LinkObject lObject = new LinkObject();
		
		// Link PVID: 4 bytes
		lObject.linkPVID = readLE(dis,4).readInt() & 0xFFFFFFFFL;
		
		// Reference Node PVID: 4 bytes
		lObject.refNodePVID = readLE(dis,4).readInt() & 0xFFFFFFFFL;
		
		// Non Reference Node PVID: 4 bytes
		lObject.nonRefNodePVID = readLE(dis,4).readInt() & 0xFFFFFFFFL;
		
		// Append order sets each link's index, which the geometry and speed limit sections rely
		// on.
		tile.linkObjects.linkObjects.add(lObject);
	}

	/**
	 * Parses Network Information
	 * 
	 * @param rtmTile
	 * @param dataInputStream
	 * @param size 
	 */
	private void readContentNetworkInformation(RTMTile rtmTile, DataInputStream dataInputStream, int size) {

		
		
	}
	
	
	/**
	 * Reads exactly size bytes and reverses them so DataInputStream's big-endian readers see
	 * little-endian data: bytes 01 00 become 00 01, and readShort returns 1. A stream that ends
	 * early throws EOFException from readFully.
	 */
	private DataInputStream readLE(DataInputStream dis,int size) throws IOException {
	 
		byte[]  b = new byte [size];
		 
		dis.readFully(b);
		
		  //Follow order specified by Little Endian
		  for(int i=0;i<size/2;i++) {
		   // Swapping the first size/2 bytes with their mirrors reverses the array; for size 1
		   // nothing moves.
		   byte t = b[i];
		   b[i]=b[size-1-i];
		   b[size-1-i]=t;
		  }
		  
		  return new DataInputStream(new ByteArrayInputStream(b));
	}
	
    public double [] getLowerLeftLatLon(final int [] tileIds) {
        // The shift binds looser than the subtraction, so the divisors are 2 << 13 = 16384 columns
        // over 360 degrees and 2 << 12 = 8192 rows over 180 degrees. Example: tile (8192, 4096)
        // gives lon 8192 / 16384 * 360 - 180 = 0 and lat 4096 / 8192 * 180 - 90 = 0.
        final double lon = tileIds[0]/(double)(2 << RTM_ZOOM_LEVEL) * 360.0 - 180.0;
        final double lat = tileIds[1]/(double)(2 << RTM_ZOOM_LEVEL-1)*180.0 - 90.0;

        return(new double [] { lat, lon });
    }
    
    /**
     * Uses the same grid as getLowerLeftLatLon with both indices plus one, so the result equals
     * the lower-left corner of the diagonal neighbour. Tile (8192, 4096) ends at about lon
     * 0.02197, lat 0.02197.
     */
    public double [] getUpperRightLatLon(final int [] tileIds) {
        final double lon = (tileIds[0] + 1.0)/(double)(2 << RTM_ZOOM_LEVEL) * 360.0 - 180.0;
        final double lat = (tileIds[1] + 1.0)/(double)(2 << RTM_ZOOM_LEVEL-1) * 180.0 - 90.0;

        return(new double [] { lat, lon });
    }
    
}
