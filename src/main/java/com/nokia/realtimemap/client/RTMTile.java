/*
 * Holds one decoded tile and maps it to XML through JAXB annotations. Tile coordinates and counts
 * become attributes of an RTMTile root, and the lower-left corner and links become child elements.
 * The binary parser fills coordinates, corner, modified-link count and links; the XML parser fills
 * only links.
 */
package com.nokia.realtimemap.client;

import com.nokia.realtimemap.common.LinkObjects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="RTMTile")
public class RTMTile {
	@XmlAttribute(name = "TileX")
    public Integer tileX;

    @XmlAttribute(name = "TileY")
    public Integer tileY;

    @XmlAttribute(name = "NumberOfSameLinks", required = false)
    public Integer nrOfSameLinkPVIDs;

    
	
	  @XmlAttribute(name = "NumberOfSameLinksModifiedSpeed")
	  public Integer numberOfSameModifiedLinks;

    @XmlElement(name = "LowerLeftLatitude")
    public Double lowerLeftLat;

    @XmlElement(name="LowerLeftLongitude")
    public Double lowerLeftLon;
    
      

    @XmlElement(name = "Links")
    public LinkObjects linkObjects = new LinkObjects();

    @XmlAttribute(name = "VersionId", required = false)
    public Long versionId = 0L;
}
