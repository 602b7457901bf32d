package com.nokia.realtimemap.common;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Speed limit of a link, bound to XML attributes.
 */
@XmlRootElement(name = "SpeedLimit")
public class SpeedLimit {

	
	// speed limit units
	public static Integer SPEED_LIMIT_UNIT_KMH = 	0;
	public static Integer SPEED_LIMIT_UNIT_MPH = 	1;
	
	// speed limit values of specific link
	public static int SPEED_LIMIT_VALUE_UNKNOWN = 0;							// unknown speed limit 
	/**
	 * Special codes share the value field with real limits, so they must not be read as speeds.
	 */
	public static int SPEED_LIMIT_VALUE_UNKNOWN_RAMP_SPEED_LIMIT = 145;			// unknown ramp speed limit
	public static int SPEED_LIMIT_VALUE_DYNAMIC = 150;							// speed limit depends on factors that cannot be calculated from digital map
	public static int SPEED_LIMIT_VALUE_UNLIMITED = 155;
	
	// attributes of speed limit (class)
	@XmlAttribute(name = "FromRefNodeSpeedLimit")
	public Integer fromRefNodeSpeedLimit;
	@XmlAttribute(name = "ToRefNodeSpeedLimit")
	public Integer toRefNodeSpeedLimit;
	@XmlAttribute(name = "Unit")
	public Integer speedLimitUnit;
	@XmlAttribute(name = "Posted")
	public Integer postedFlag;

	// speed limit value for one direction; not copied by clone()
	public Integer speedLimitValue;
	
	/**
	 * Copies only the XML attributes; speedLimitValue stays null in the copy.
	 */
	@Override
	public SpeedLimit clone() {
		
		SpeedLimit ptrSpeedLimit = new SpeedLimit();
		
		ptrSpeedLimit.fromRefNodeSpeedLimit = fromRefNodeSpeedLimit;
		ptrSpeedLimit.toRefNodeSpeedLimit = toRefNodeSpeedLimit;
		ptrSpeedLimit.speedLimitUnit = speedLimitUnit;
		ptrSpeedLimit.postedFlag = postedFlag;
		
		return ptrSpeedLimit;
		
	}
		
}
