package com.navteq.RDF_Viewer;

import com.navteq.rdf_psf_lite.Map;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Stand-in for the host viewer: its main component, with the tool bar on top, the map in the
 * centre and the plug-ins' panels beside it.
 */
public class RDFViewerComponent extends JPanel
{
	public Map map;

	private RDFToolBar rdfToolBar = new RDFToolBar();

	private MapComponent mapComponent = new MapComponent(rdfToolBar.getGotoTextField());

	private JTabbedPane pluginWindows = new JTabbedPane();

	public RDFViewerComponent(Map map)
	{
		this.map = map;
		setLayout(new BorderLayout());
		add(rdfToolBar, BorderLayout.NORTH);
		add(mapComponent, BorderLayout.CENTER);
		add(pluginWindows, BorderLayout.EAST);
	}

	public Map getMap()
	{
		return map;
	}

	public MapComponent getMapComponent()
	{
		return mapComponent;
	}

	public RDFToolBar getRdfToolBar()
	{
		return rdfToolBar;
	}

	public void pluginWindowRegister(JPanel panel, String name)
	{
		pluginWindows.addTab(name, panel);
	}
}
