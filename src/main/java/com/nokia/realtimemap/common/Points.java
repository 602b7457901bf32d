/*
 * Wraps a link's shape points as repeated Point elements.
 */
package com.nokia.realtimemap.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * ConvertedShapePoints
 */
@XmlRootElement
public class Points
{
	@XmlElement(name="Point")
	public List<Point> points = new ArrayList<Point>();
	
	@Override
	public Points clone()
	{
		// Builds a new list holding the same Point objects, so adding or removing points leaves
		// the original list unchanged, but editing a Point changes both lists.
		Points ptrClone = new Points();
		
		ptrClone.points = new ArrayList<Point>();
		ptrClone.points.addAll(points);
		
		return ptrClone;
	}
}
