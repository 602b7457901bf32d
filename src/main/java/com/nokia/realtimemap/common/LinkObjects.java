/*
 * Wraps a list of links, each written as a repeated Link element; the list starts empty.
 */
package com.nokia.realtimemap.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LinkObjects
{
	@XmlElement(name="Link")
	public List<LinkObject> linkObjects = new ArrayList<LinkObject>();
}
