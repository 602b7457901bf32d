/*
 * Holds a list of variable speed limit entries that JAXB maps to and from a VariableSpeedLimits
 * XML root, with each entry as a VariableSpeedLimit element.
 */
package com.nokia.realtimemap.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "VariableSpeedLimits")
public class VariableSpeedLimits {

	@XmlElement(name = "VariableSpeedLimit")
	public List<VariableSpeedLimit> variableSpeedLimits;

	public VariableSpeedLimits() {
		// Starts with an empty list, so callers can add entries without checking for null.
		variableSpeedLimits = new ArrayList<VariableSpeedLimit>();
	}

	@Override
	public VariableSpeedLimits clone() {
		VariableSpeedLimits ptrClone = new VariableSpeedLimits();
		ptrClone.variableSpeedLimits = new ArrayList<VariableSpeedLimit>();
		// Shallow copy: the new list shares the same entry objects, so changing an entry affects
		// both copies.
		ptrClone.variableSpeedLimits.addAll(variableSpeedLimits);
		return ptrClone;
	}
}
