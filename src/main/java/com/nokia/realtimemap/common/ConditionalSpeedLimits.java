package com.nokia.realtimemap.common;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binds this class as the ConditionalSpeedLimits root element.
 */
@XmlRootElement(name = "ConditionalSpeedLimits")
public class ConditionalSpeedLimits {

	@Override
	public ConditionalSpeedLimits clone() {
		// No conditions are held yet, so the copy is a new empty object.
		return new ConditionalSpeedLimits();
	}
}
