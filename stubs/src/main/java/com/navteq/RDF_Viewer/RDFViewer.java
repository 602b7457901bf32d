package com.navteq.RDF_Viewer;

import com.navteq.rdf_psf_lite.Map;
import com.nokia.realtimemap.client.Controller;

import java.sql.DriverManager;
import java.util.Properties;

import javax.swing.JFrame;

import org.apache.log4j.BasicConfigurator;

/**
 * Stand-in for the host viewer's main: opens the map database (first argument: a JDBC URL; by
 * default an in-memory database filled from stubs/rdf.sql), starts the plug-in in a main
 * component and shows it in a window.
 */
public class RDFViewer
{
	public static Controller start(String[] args) throws Exception
	{
		String url = args.length > 0 ? args[0] : "jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'stubs/rdf.sql'";
		RDFViewerComponent component = new RDFViewerComponent(new Map(DriverManager.getConnection(url)));
		Controller plugin = new Controller();
		plugin.init1("Real Time Map", null, new Properties());
		plugin.init2(component);
		return plugin;
	}

	public static void main(String[] args) throws Exception
	{
		BasicConfigurator.configure();
		JFrame frame = new JFrame("RDF Viewer");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(start(args).getMainComponent());
		frame.pack();
		frame.setVisible(true);
	}
}
