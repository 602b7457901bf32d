/*
 * Builds an RTMTile from an XML document read from the stream given to the constructor. parse
 * hands the stream to XMLTools for a DOM and takes the first RTMTile element. It turns every
 * LinkObject element below it into a LinkObject with optional attributes, three required PVID
 * child elements and a flat lat/lon/z array from its Point elements. Only the tile's links are
 * set. SAX, IO and parser-configuration failures are printed and give null, while number-format
 * errors and missing PVID elements propagate to the caller.
 */
package com.nokia.realtimemap.client;

import com.navteq.RDF_Viewer.util.XMLTools;
import com.nokia.realtimemap.common.LinkObject;
import com.nokia.realtimemap.common.LinkObjects;
import com.nokia.realtimemap.common.SpeedLimit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RTMTileXMLParser {
	InputStream is = null;
	
	public RTMTileXMLParser(InputStream is) {
		this.is = is;
	}

	public RTMTile parse() {
		RTMTile tile = new RTMTile();
		
		XMLTools t = null;

		try {
			t = new XMLTools();
		
			Document doc = t.parseDocument(is);
			
			
			List<LinkObject> linkObjectsPo = new ArrayList<LinkObject>();
			
			// Only the first RTMTile element is used; a document without one yields a tile with an
			// empty link list.
			NodeList rtmTiles = doc.getElementsByTagName("RTMTile");
			
			if (rtmTiles != null) {
				if (rtmTiles.getLength() > 0) {
					Element rtmTile = (Element) rtmTiles.item(0);
					
					// RTMLinkObjects below <RTMTile>
					NodeList linkObjectsDom = rtmTile.getElementsByTagName("LinkObject");
					
					if (linkObjectsDom!= null) {
						if (linkObjectsDom.getLength() > 0) {
							
							// getElementsByTagName matches descendants at any depth in document
							// order, so that order becomes the link order.
							for (int i = 0; i < linkObjectsDom.getLength(); i++ ) {
								
								LinkObject linkObjectPo = new LinkObject();
								
								Element linkObjectDom = (Element) linkObjectsDom.item(i);
								
								// DOM getAttribute returns an empty string for an absent
								// attribute, so the length check leaves the field unset when the
								// attribute is missing or blank.
								if(linkObjectDom.getAttribute("FunctionalClass").trim().length() > 0) {
									linkObjectPo.functionalClass = Integer.valueOf(linkObjectDom.getAttribute("FunctionalClass"));
								}
								
								if(linkObjectDom.getAttribute("Direction").trim().length() > 0) {
									linkObjectPo.direction = Integer.valueOf(linkObjectDom.getAttribute("Direction"));
								}
								
			
								// Every link gets a SpeedLimit object, even when none of its three
								// attributes is present.
								SpeedLimit speedLimit = new SpeedLimit();
								
								if(linkObjectDom.getAttribute("FromRefNodeSpeedLimit") != null) {
										if (linkObjectDom.getAttribute("FromRefNodeSpeedLimit").trim().length() > 0) {
											speedLimit.fromRefNodeSpeedLimit = Integer.valueOf(linkObjectDom.getAttribute("FromRefNodeSpeedLimit"));
										}
								}
								
								if(linkObjectDom.getAttribute("ToRefNodeSpeedLimit") != null) {
											if (linkObjectDom.getAttribute("ToRefNodeSpeedLimit").trim().length() > 0) {
												speedLimit.toRefNodeSpeedLimit = Integer.valueOf(linkObjectDom.getAttribute("ToRefNodeSpeedLimit"));
											}
								}
								
								if(linkObjectDom.getAttribute("Unit") != null) {
										if (linkObjectDom.getAttribute("Unit").trim().length() > 0) {
											speedLimit.speedLimitUnit = Integer.valueOf(linkObjectDom.getAttribute("Unit"));
										}
											
								}
								
								linkObjectPo.speedLimit = speedLimit;
								
								// The three PVID child elements are required. A missing one makes
								// item(0) null and throws NullPointerException, and non-numeric
								// text throws NumberFormatException.
								linkObjectPo.linkPVID =  Long.valueOf(linkObjectDom.getElementsByTagName("LinkPVID").item(0).getTextContent().trim());
								linkObjectPo.refNodePVID =  Long.valueOf(linkObjectDom.getElementsByTagName("RefNodePVID").item(0).getTextContent().trim());
								linkObjectPo.nonRefNodePVID =  Long.valueOf(linkObjectDom.getElementsByTagName("NonRefNodePVID").item(0).getTextContent().trim());
								
								// Points
								NodeList pointsDom =  linkObjectDom.getElementsByTagName("Point");
								
								if (pointsDom != null) {
									if (pointsDom.getLength() > 0) {
										
										// Three slots per Point: lat, lon and 0. A missing
										// Latitude or Longitude attribute parses as an empty
										// string and throws NumberFormatException.
										double [] latLonZ = new double [pointsDom.getLength() * 3];
										
										int idx = 0;
										
										for (int j = 0; j < pointsDom.getLength(); j++){
											Element pointDom = (Element) pointsDom.item(j);
											
											latLonZ[idx] = Double.valueOf(pointDom.getAttribute("Latitude")); 
											latLonZ[idx+1] = Double.valueOf(pointDom.getAttribute("Longitude")); 
											latLonZ[idx+2] = 0;
											
											idx+=3;
										}
										
										linkObjectPo.setLatLonZ(latLonZ);
										
										
									}
								}
								
								linkObjectsPo.add(linkObjectPo);
								
							}
						}
					}
				}
				
			}
			

			// The collected list replaces the tile's initial empty LinkObjects.
			LinkObjects linkObjectssPo = new LinkObjects();
			linkObjectssPo.linkObjects = linkObjectsPo;
			tile.linkObjects = linkObjectssPo;
			
			return tile;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		// Reached only after one of the three caught exceptions, so callers must handle null.
		return null;
	}
	
}
