/*
 * Maps a VariableSpeedLimit XML element; its optional Position and Location attributes bind to
 * Integer fields, which stay null when absent.
 */
package com.nokia.realtimemap.common;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "VariableSpeedLimit")
public class VariableSpeedLimit {
	
	@XmlAttribute(name = "Position", required=false)
	public Integer position;
	@XmlAttribute(name = "Location", required=false)
	public Integer location;

}
