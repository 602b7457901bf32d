/*
 * Decodes a binary road-network tile into an RTMTile made of links with shape points, direction,
 * ferry flag, functional class and speed limits. parseBin reads a little-endian header and a table
 * of content sizes, then copies each content block into its own buffer. Content 2 (PVID triples)
 * is parsed first because it creates the LinkObjects. The geometry reader (content 0) and the
 * speed-limit reader (content 1) then fill those links in by position, and the speed reader uses
 * the direction the geometry reader sets. Point coordinates are offsets from the tile's lower-left
 * corner, which is derived from the tile indices.
 */
package com.nokia.realtimemap.client;

import com.nokia.realtimemap.common.LinkObject;
import com.nokia.realtimemap.common.Point;
import com.nokia.realtimemap.common.Points;
import com.nokia.realtimemap.common.SpeedLimit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GDFDBRTMTileParser{
    public static int RTM_ZOOM_LEVEL = 13;

    /**
     * Parses the file named by the first argument, or else the last fixed path assigned below, and
     * prints what it decodes; the returned tile is discarded.
     */
    public static void main(String [] args){
        GDFDBRTMTileParser parser = new GDFDBRTMTileParser();
        try {
            File file = new File("W:\\cache\\2012Q2\\2_1\\33_24\\536_398\\L13_8583_6377.gnw");
            file = new File("W:\\cache\\rtmdemo_BinaryL13CutTileProvider_tx=8627_ty=6464.aspx");
            file = new File("W:\\cache\\MultiCombinedTileTXTY_2617_5809.bin");
            if (args.length > 0)
                file = new File(args[0]);

            try (FileInputStream fis = new FileInputStream(file)) {
                DataInputStream dis = new DataInputStream(fis);

                parser.parseBin(dis);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout: 23 header bytes (1+1+1+4+4+8+4), then 1 reserved byte, a 2-byte count, a 1-byte
     * content-type count and 5 bytes per content entry, then the content blocks. With 3 content
     * types the data starts at byte 42.
     */
    public RTMTile parseBin(InputStream in) throws IOException {
        DataInputStream dis = new DataInputStream(in);

        RTMTile rtmTile = new RTMTile();

        // Tile header, all fields little-endian
        int protocolMajorVersion = this.readLE(dis,1).read();
        int protocolMinorVersion = this.readLE(dis,1).read();

        int tilingLevel = this.readLE(dis,1).read();

        // Tx of the tile
        int tx = this.readLE(dis,4).readInt();

        // Ty of the tile
        int ty = this.readLE(dis,4).readInt();

        long version = this.readLE(dis,8).readLong();

        int length = this.readLE(dis,4).readInt();

        System.out.println("protocolMajorVersion: " + protocolMajorVersion);
        System.out.println("protocolMinorVersion: " + protocolMinorVersion);
        System.out.println("tilingLevel: " + tilingLevel);
        System.out.println("Tx: " + tx);
        System.out.println("Ty: " + ty);
        System.out.println("Version: " + version);
        System.out.println("Size of Tile and its Header:                     " + length + " bytes");
        // length is only printed; the reads below are bounded by the content sizes, not by this
        // value.
        System.out.println("Size of Tile and its Header and 20 bytes envelope: " + (length+20) + " bytes");

        rtmTile.tileX = tx;
        rtmTile.tileY = ty;


        // The result is ordered {lat, lon}, so index 0 is the latitude.
        double[] latLon = getLowerLeftLatLon(new int[]{tx, ty});
        rtmTile.lowerLeftLat = latLon[0];
        rtmTile.lowerLeftLon = latLon[1];

        System.out.println("Lowerleft lat/lon: " + rtmTile.lowerLeftLat + "/"+rtmTile.lowerLeftLon );


        int reserved = this.readLE(dis,1).read();
        // readShort is signed, so stored values of 0x8000 and above come out negative.
        rtmTile.numberOfSameModifiedLinks = (int) this.readLE(dis,2).readShort();


        int numberOfContentTypes = this.readLE(dis,1).read();
        // Contents 0, 1 and 2 are indexed directly below. Any extra blocks are still buffered,
        // which consumes their bytes, but they are not parsed.
        if (numberOfContentTypes < 3) {
            throw new IOException("Unexpected number of content types: " + numberOfContentTypes);
        }
        int [] contentSizes = new int[numberOfContentTypes];
        DataInputStream [] dataInputStreams = new DataInputStream[numberOfContentTypes];
        int totalSize = 0;
        for (int i = 0; i < numberOfContentTypes; i++) {
            // The type ID only moves the stream forward; each block is read by its position in
            // this table, not by its ID.
            int contentTypeID = this.readLE(dis, 1).read();
            int nrOfBytes = this.readLE(dis, 4).readInt();
            if (nrOfBytes < 0) {
                throw new IOException("Invalid content size[" + i + "]: " + nrOfBytes);
            }
            contentSizes[i] = nrOfBytes;
            totalSize += nrOfBytes;
            System.out.println("content size["+i+"]: " + contentSizes[i]);
        }

        // The blocks lie back to back after the size table, so they must be copied in table order.
        for (int i = 0; i < numberOfContentTypes; i++) {
            dataInputStreams[i] = this.readBytes(dis, contentSizes[i]);
        }

        // Content 2 holds the link PVIDs, 12 bytes per link
        int contentIdx = 2;
        // Each pass reads one 12-byte link record. A size of 36 gives 3 links. A size of 40 makes
        // a fourth pass that runs out of bytes and throws EOFException.
        for (int byteIdx = 0; byteIdx < contentSizes[contentIdx]; byteIdx += 12) {
            this.readContentNetworkPVIDs(rtmTile, dataInputStreams[contentIdx]);
        }
        int cnt = 0;
        for (LinkObject link : rtmTile.linkObjects.linkObjects){
            System.out.println( cnt++ + " PVID LinkPvid: " + link.linkPVID);
        }

        // The other readers index into the link list, so they run only when at least one link was
        // read.
        if (rtmTile.linkObjects != null && rtmTile.linkObjects.linkObjects!= null && rtmTile.linkObjects.linkObjects.size() > 0){
            // A geometry error is printed and swallowed, so speed limits are still read; links
            // after the failing point keep their default direction.
            try{
                this.readContentGeometry(rtmTile, dataInputStreams[0], contentSizes[0]);
            }catch (Exception e){
                e.printStackTrace();
            }
            this.readContentSpeedLimit(rtmTile, dataInputStreams[1], contentSizes[1]);

            this.readContentNetworkInformation(rtmTile, dataInputStreams[2], contentSizes[2]);
        }

        return rtmTile;
    }

    /**
     * Copies exactly size bytes in chunks of up to 8192. read may return fewer bytes than asked,
     * so the loop repeats; for example, 20000 bytes take at least 3 reads. A zero size yields an
     * empty stream. The starting capacity is capped so that a large declared size does not
     * allocate everything up front.
     */
    private DataInputStream readBytes(DataInputStream dis, int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid content size: " + size);
        }
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, buffer.length));
        int remaining = size;
        while(remaining > 0){
            int n = dis.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) {
                throw new EOFException("Unexpected end of tile stream");
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return  new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * Each shape point is 4 bytes: two little-endian unsigned shorts, lon half first. Points
     * collect in order until one has the last-point bit set. That point closes the current link,
     * and the following points belong to the next link. The loop stops when the bytes run out or
     * every link has been closed.
     */
    private void readContentGeometry(RTMTile rtmTile, DataInputStream dis, int size) throws Exception {
        int byteIndex = 0;
        int linkObjectIdx = 0;
        boolean firstShape = true;
        Points points = new Points();
        int speedLimitLinkIdx = 0;

        while( byteIndex < size && linkObjectIdx<rtmTile.linkObjects.linkObjects.size()){
            LinkObject linkObject = rtmTile.linkObjects.linkObjects.get(linkObjectIdx);
            System.out.println( speedLimitLinkIdx++ + " Speedlimit-LinkPVID: " + linkObject.linkPVID);
            int lonSection =  this.readLE(dis,2).readUnsignedShort();
            int latSection = this.readLE(dis, 2).readUnsignedShort();
            if (linkObject.linkPVID .equals(873363356l)){
                System.out.println( "." );
            }
            // Example: lonSection 0xB0C8 has bit 15 set (last point), bits 12-14 = 3 (zLevel 3-3 =
            // 0) and low 12 bits = 200 (deltaLon 0.002 degrees).
            int value = (lonSection >>> 15) & 0x1;
            boolean isLastPoint = false;
            if (value == 1){
                isLastPoint = true;
            }

            if (isLastPoint){
                int zLevel = ((lonSection >>> 12) & ((int) Math.pow(2.0, 3.0) - 1)) - 3;
                System.out.println("\t Is Last Point               : " + true );
                System.out.println("\t ZLevel                      : " + zLevel );
                if (value < -3){
                    throw new Exception("ZLEVEL for " + linkObject.linkPVID + "=" + value + " is wrongly coded.");
                }

                value = (lonSection  & ((int) Math.pow(2, 12) - 1));
                double deltaLon = value / 100000.0;

                // Only a last point carries these flags in its lat half; on other points the same
                // bits hold the artificial flag and the functional class.
                int isFirstShapePointArtificial = (latSection >>> 15) & 0x1;
                int isFerryLink = (latSection >>> 14) & 0x1;
                int travelDirectionFromRefNode = (latSection >>> 13) & 0x1;
                int travelDirectionToRefNode = (latSection >>> 12) & 0x1;
                System.out.println("\t isFirstShapePointArtificial : " + isFirstShapePointArtificial );
                System.out.println("\t isFerryLink                 : " + isFerryLink );
                System.out.println("\t travelDirectionFromRefNode  : " + travelDirectionFromRefNode );
                System.out.println("\t travelDirectionToRefNode    : " + travelDirectionToRefNode );
                linkObject.m_bBoatFerry = isFerryLink == 1;
                // From-bit and to-bit together give OPEN_BOTH; only one of them gives the matching
                // one-way value; neither gives CLOSED_BOTH.
                linkObject.direction = LinkObject.DIRECTION_OPEN_BOTH;
                if (travelDirectionFromRefNode == 1){
                    if (travelDirectionToRefNode == 1){
                        linkObject.direction = LinkObject.DIRECTION_OPEN_BOTH;
                    }else{
                        linkObject.direction = LinkObject.DIRECTION_OPEN_FROM_REF_NODE;
                    }
                }else{
                    if (travelDirectionToRefNode == 1){
                        linkObject.direction = LinkObject.DIRECTION_OPEN_TO_REF_NODE;
                    }else{
                        linkObject.direction = LinkObject.DIRECTION_CLOSED_BOTH;
                    }
                }
                value= (latSection  & ( ( int ) Math.pow(2,12)-1 ));
                double deltaLat = value/100000.0;

                Point point = new Point();
                point.isArtificial = isFirstShapePointArtificial == 1;
                point.lat = (deltaLat + rtmTile.lowerLeftLat);
                point.lon = (deltaLon + rtmTile.lowerLeftLon);
                System.out.println("\t Last Point");
                System.out.println("\t Lat                         : " + point.lat);
                System.out.println("\t Lon                         : " + point.lon);
                point.zLevel = zLevel;
                points.points.add(point);
                // The whole point list, with this last point included, is attached to the link
                // both as Points and as flattened triples.
                linkObject.setConvertedPoints(points);
                linkObject.setLatLonZ(convertToArrays(points));
                // A fresh list is started only when another link follows, so the final link keeps
                // the list that was attached to it.
                if (++linkObjectIdx < rtmTile.linkObjects.linkObjects.size()){
                  points = new Points();
                }
                firstShape = true;
                System.out.println("---");
            }else{
                Point point = new Point();
                // The z-level is coded as on a last point: bits 12-14 minus 3, so the range is -3
                // to 4.
                int zLevel = ((lonSection >>> 12) & ((int) Math.pow(2.0, 3.0) - 1)) - 3;
                value = (lonSection & ((int) Math.pow(2, 12) - 1));
                double deltaLon = value / 100000.0;
                value = (latSection >>> 15) & 0x1;
                System.out.println("\t Is artificial               : " + value);
                // Bits 12-14 plus one map 0-7 onto functional classes 1-8. Each non-last point
                // overwrites the link's class, so the one read last wins.
                value = ((latSection >>> 12) & ((int) Math.pow(2.0, 3.0) - 1)) + 1;
                System.out.println("\t b: " + value);
                if (value > 0){
                    linkObject.functionalClass = value;
                }
                System.out.println("\t Functional Class:           :" + linkObject.functionalClass);

                value= (latSection  & ( ( int ) Math.pow(2,12)-1 ));
                double deltaLat = value/100000.0;

                point.lat = (deltaLat + rtmTile.lowerLeftLat);
                point.lon = (deltaLon + rtmTile.lowerLeftLon);
                System.out.println("\t Lat                         : " + point.lat);
                System.out.println("\t Lon                         : " + point.lon);
                point.zLevel = zLevel;
                points.points.add(point);
            }
            byteIndex += 4;
        }
    }

    /**
     * Flattens the points into lat/lon/z triples. For example, two points give {lat0, lon0, 0.0,
     * lat1, lon1, 0.0}.
     */
    private double[] convertToArrays(Points points) {
        double[] latLonZs = new double[points.points.size() * 3] ;
        int idx = 0;
        if (points.points.size() > 1){
          System.out.println(".");
        }

        for (Point point : points.points ){
            latLonZs[idx++] = point.lat;
            latLonZs[idx++] = point.lon;
            latLonZs[idx++] = 0.0f;
        }

        return latLonZs;
    }

    /**
     * Reads one variable-length record per link, in link order. If bit 7 of the first byte is set,
     * that byte alone holds the limit (1 byte). Otherwise bit 6 gives the unit, and bit 5 says
     * whether one following byte sets both directions (2 bytes) or two bytes set from and then to
     * (3 bytes).
     */
    private void readContentSpeedLimit(RTMTile rtmTile, DataInputStream dis, int size) throws IOException {
        int byteIdx = 0;
        int linkObjectIdx = 0;
        while(byteIdx < size && linkObjectIdx < rtmTile.linkObjects.linkObjects.size()){

            LinkObject linkObject = rtmTile.linkObjects.linkObjects.get(linkObjectIdx);
            if (linkObject.linkPVID.equals(813691588l)){
                System.out.println(".");
            }
            int speedLimitDec = this.readLE(dis,1).read();
            // Example: 0x8A has bit 7 set, so it is a compact record: km/h, with low bits 10
            // giving 50, applied to the directions the link is open in. A CLOSED_BOTH link gets no
            // directional value.
            int value = (speedLimitDec >>> 7) & 0x1;
            if (value == 1){
                SpeedLimit speedLimit = getSpeedLimit(speedLimitDec);
                if (linkObject.direction.equals(LinkObject.DIRECTION_OPEN_FROM_REF_NODE)){
                    speedLimit.fromRefNodeSpeedLimit = speedLimit.speedLimitValue;
                }else if (linkObject.direction.equals(LinkObject.DIRECTION_OPEN_TO_REF_NODE)){
                    speedLimit.toRefNodeSpeedLimit = speedLimit.speedLimitValue;
                }else if (linkObject.direction.equals(LinkObject.DIRECTION_OPEN_BOTH)){
                    speedLimit.fromRefNodeSpeedLimit = speedLimit.speedLimitValue;
                    speedLimit.toRefNodeSpeedLimit = speedLimit.speedLimitValue;
                }
                linkObject.speedLimit = speedLimit;
                linkObjectIdx++;
                byteIdx ++;
                continue;
            }
            byteIdx ++;
            SpeedLimit speedLimit = new SpeedLimit();

            value = (speedLimitDec >>> 6 ) & 0x1 ;
            if (value == 0 ) {
                speedLimit.speedLimitUnit = SpeedLimit.SPEED_LIMIT_UNIT_KMH;
            }else{
                speedLimit.speedLimitUnit = SpeedLimit.SPEED_LIMIT_UNIT_MPH;
            }
            // 0 means one shared limit byte follows; 1 means two bytes follow, the from-ref-node
            // limit and then the to-ref-node limit.
            int nrOfGeneralSpeedLimitIndicator = (speedLimitDec >>> 5 ) & 0x1 ;

            if (nrOfGeneralSpeedLimitIndicator == 0){
              int speedLimitDec2 = this.readLE(dis,1).read();
              byteIdx ++;
              SpeedLimit speedLimit2 = getSpeedLimit(speedLimitDec2);
              speedLimit.fromRefNodeSpeedLimit = speedLimit2.speedLimitValue;
              speedLimit.toRefNodeSpeedLimit = speedLimit2.speedLimitValue;
            }else{
                int speedLimitDec2 = this.readLE(dis,1).read();
                byteIdx ++;
                int speedLimitDec3 = this.readLE(dis,1).read();
                byteIdx ++;

                SpeedLimit speedLimit2 = getSpeedLimit(speedLimitDec2);
                SpeedLimit speedLimit3 = getSpeedLimit(speedLimitDec3);
                speedLimit.fromRefNodeSpeedLimit = speedLimit2.speedLimitValue;
                speedLimit.toRefNodeSpeedLimit = speedLimit3.speedLimitValue;
            }
            linkObject.speedLimit = speedLimit;
            linkObjectIdx++;
        }
    }

    /**
     * Bit 6 selects km/h (0) or mph (1), bit 5 is the posted flag and bits 0-4 are multiplied by
     * 5, giving 0-155. Example: 0x4C is mph with 12*5 = 60.
     */
    private SpeedLimit getSpeedLimit(int speedLimitDec) {
        SpeedLimit speedLimit = new SpeedLimit();

        // speed is encoded in steps of 5
        int value = (speedLimitDec >>> 6) & 0x1 ;
        if (value == 0 ) {
            speedLimit.speedLimitUnit = SpeedLimit.SPEED_LIMIT_UNIT_KMH;
        }else{
            speedLimit.speedLimitUnit = SpeedLimit.SPEED_LIMIT_UNIT_MPH;
        }
        speedLimit.postedFlag = (speedLimitDec >>> 5 ) & 0x1 ;
        int speedLimitValue = (speedLimitDec  & ( int) ( Math.pow( 2, 5 ) -1 ) );
        speedLimit.speedLimitValue = ( speedLimitValue )*5;
        return speedLimit;
    }

    /**
     * Reads the link, ref-node and non-ref-node IDs, 4 bytes each. The order in which links are
     * appended here sets the link index that the geometry and speed readers rely on.
     */
    private void readContentNetworkPVIDs(RTMTile tile, DataInputStream dis) throws IOException {
        LinkObject lObject = new LinkObject();
        // Unsigned 32-bit ids: the mask keeps ids above 2^31-1 positive.
        lObject.linkPVID = this.readLE(dis, 4).readInt() & 0xFFFFFFFFL;
        lObject.refNodePVID = this.readLE(dis, 4).readInt() & 0xFFFFFFFFL;
        lObject.nonRefNodePVID = this.readLE(dis, 4).readInt() & 0xFFFFFFFFL;
        tile.linkObjects.linkObjects.add(lObject);
    }
    private void readContentNetworkInformation( RTMTile rtmTile , DataInputStream dataInputStream, int size){
    }

    // Reads size bytes and reverses them so little-endian values can be read with DataInputStream
    private DataInputStream readLE(DataInputStream dis, int size) throws IOException {
        byte[] bytes = new byte[size];
        dis.readFully(bytes);
        // Swaps the first half of the bytes with the mirrored second half. Bytes 01 02 03 04
        // become 04 03 02 01, so readInt returns 0x04030201. A size of 1 skips the loop.
        for (int i = 0; i < size/2; i++) {
            byte temp = bytes[i];
            bytes[i] = bytes[size-1-i];
            bytes[size-1-i] = temp;
        }
        return  new DataInputStream(new ByteArrayInputStream(bytes));
    }


    /**
     * 2<<13 = 16384 columns cover 360 degrees and 2<<12 = 8192 rows cover 180 degrees, so each
     * tile spans about 0.02197 degrees both ways. Example: tx 8192 and ty 4096 give lat 0.0 and
     * lon 0.0.
     */
    public double[] getLowerLeftLatLon(int[] tileIds) {
        double lon = tileIds[0] / (double)( 2<<RTM_ZOOM_LEVEL) * 360.0 - 180.0;
        double lat = tileIds[1] / (double)(2<<(RTM_ZOOM_LEVEL - 1)) * 180.0 - 90.0;
        return new double[]{lat, lon};
    }

    /**
     * Uses index + 1, which is the lower-left corner of the next tile; tx 8192 gives lon about
     * 0.02197.
     */
    public double[] getUpperRightLatLon(int[] tileIds) {
        double lon = (tileIds[0] + 1.0) / (double)( 2<<RTM_ZOOM_LEVEL) * 360.0 - 180.0;
        double lat = (tileIds[1] + 1.0) / (double)(2<<(RTM_ZOOM_LEVEL - 1)) * 180.0 - 90.0;
        return new double[]{lat, lon};
    }
}
