package com.navteq.RDF_Viewer.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Stand-in for the host viewer's XML helper, over the JDK's DOM parser.
 */
public class XMLTools
{
	public Document parseDocument(InputStream is) throws ParserConfigurationException, SAXException, IOException
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
	}
}
