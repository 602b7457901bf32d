package com.navteq.RDF_Viewer;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Stand-in for the host viewer: the interface a plug-in implements. The host calls init1, then
 * init2 with its main component.
 */
public interface Plugin
{
	void init1(String name, Element config, Properties userSessionState) throws Exception;

	void init2(RDFViewerComponent mainComponent) throws Exception;

	void shutdown();
}
