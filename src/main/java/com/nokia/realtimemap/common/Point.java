/*
 * Holds one shape point's position and flags as XML attributes; the Boolean flags stay null when
 * absent, while zLevel and zCoord default to 0.
 */
package com.nokia.realtimemap.common;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Point
{
	@XmlAttribute(name="Latitude")
	public double lat;
	@XmlAttribute(name="Longitude")
	public double lon;
	@XmlAttribute(name="IsArtificial", required=false)
	public Boolean isArtificial;
	@XmlAttribute(name="IsLastPoint", required=false)
	public Boolean isLastPoint;
	@XmlAttribute(name="ZLevel")
	public int zLevel;
    @XmlAttribute(name="ZCoord")
    public int zCoord;
}
