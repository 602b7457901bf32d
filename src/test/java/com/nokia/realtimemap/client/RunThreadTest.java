/*
 * Runs RunThread against a local tile service started once for the class from a stub file, driving
 * it through a Viewer as a user would. fetch fills the tile fields, presses a fetch button and
 * waits for every loader thread, and the tests then compare the link PVIDs in each tile array and
 * the colour of each status label. The service and its url are the only shared state, and each
 * test builds its own Viewer. The last test feeds a loaded tile to MapRenderer with a recording
 * context and checks which layers get drawn.
 */
package com.nokia.realtimemap.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.navteq.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.navteq.rdf_psf_lite.renderer.MDContext;
import com.nokia.realtimemap.common.LinkObject;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rtmservice.RTMTileService;

public class RunThreadTest
{
	private static HttpServer service;

	private static String url;

	@BeforeClass
	public static void startService() throws Exception
	{
		// Port 0 lets the system pick a free port, and the next line reads the real port back so
		// url always matches it.
		service = RTMTileService.start(0, "stubs/tiles.txt");
		url = "http://127.0.0.1:" + service.getAddress().getPort() + "/rtm/RTMService/tile";
	}

	@AfterClass
	public static void stopService()
	{
		service.stop(0);
	}

	/** Sets the domain field, selects tile 8801/6486 with its neighbours in x and presses a button. */
	private static Viewer fetch(String domain, String button, int index) throws Exception
	{
		// Every call builds a fresh Viewer, so the tile arrays and labels from other tests cannot
		// leak in.
		Viewer viewer = new Viewer();
		viewer.field("RTM Service Domain: ").setText(domain);
		viewer.field("Get Tile X: ").setText("8801");
		viewer.field("Get Tile Y: ").setText("6486");
		// The Enter event on the X field applies X and Y together after both are set, and
		// expansion 1 then selects tiles 8800, 8801 and 8802.
		viewer.field("Get Tile X: ").postActionEvent();
		viewer.field("Tile X Expansion: ").setText("1");
		viewer.button(button, index).doClick();
		// RunThread starts itself in its constructor, so doClick returns before loading ends, and
		// this wait is needed before any assert.
		awaitLoaders();
		return viewer;
	}

	private static void awaitLoaders() throws InterruptedException
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			// Each join is capped at 10 seconds, and a thread that has already ended returns at
			// once.
			if (thread instanceof RunThread)
				thread.join(10000);
		}
	}

	/** The link PVIDs of each tile, the tiles separated by "|". */
	private static String pvids(RTMTile[] tiles)
	{
		// A tile with no links adds an empty entry, so "|1001,1002|1003,1004" means tile 8800 has
		// no links, 8801 has 1001 and 1002, and 8802 has 1003 and 1004.
		StringJoiner text = new StringJoiner("|");
		for (RTMTile tile : tiles)
		{
			StringJoiner links = new StringJoiner(",");
			for (LinkObject link : tile.linkObjects.linkObjects)
				links.add("" + link.linkPVID);
			text.add(links.toString());
		}
		return text.toString();
	}

	private static void assertIcons(Object icon, JLabel... labels)
	{
		// The label text is used as the message, so a failure names the label.
		for (JLabel label : labels)
			assertSame(label.getText(), icon, label.getIcon());
	}

	@Test
	public void gdfdbFetchFillsTheThreeSetsFromTheService() throws Exception
	{
		Viewer viewer = fetch(url, "Get Binary Tile", 0);
		Model model = viewer.model;
		DisplayPanel panel = viewer.controller.displayPanel;

		assertEquals("|1001,1002|1003,1004", pvids(model.mostActualRTMTilesGDFDB));
		assertEquals("|1001,1002|1003", pvids(model.deviceVersionRTMTilesGDFDB));
		assertEquals("|1001|1004", pvids(model.changeSetRTMTilesGDFDB));
		// The same link carries 30 in the most actual set and 50 in the device version set, so
		// this shows the two sets came from different requests.
		assertEquals(30, (int) model.mostActualRTMTilesGDFDB[1].linkObjects.linkObjects.get(0).speedLimit.fromRefNodeSpeedLimit);
		assertEquals(50, (int) model.deviceVersionRTMTilesGDFDB[1].linkObjects.linkObjects.get(0).speedLimit.fromRefNodeSpeedLimit);
		assertIcons(model.greenDot, panel.jLabelMostActualGDFDB, panel.jLabelDeviceVersionGDFDB, panel.jLabelChangeSetsGDFDB);
		assertIcons(model.redDot, panel.jLabelMostActualRDF, panel.jLabelDeviceVersionRDF, panel.jLabelChangeSetsRDF);
		// the view is zoomed to the selected tile
		assertEquals(13.38134765625, viewer.map.getCurrentMapRectangle().left, 1e-9);
	}

	@Test
	public void rdfFetchFillsTheThreeSetsFromTheService() throws Exception
	{
		Viewer viewer = fetch(url, "Get Binary Tile", 1);
		Model model = viewer.model;
		DisplayPanel panel = viewer.controller.displayPanel;

		assertEquals("|2001,2002|2003,2004", pvids(model.mostActualRTMTilesRDF));
		assertEquals("|2001,2002|2003", pvids(model.deviceVersionRTMTilesRDF));
		assertEquals("|2001|2004", pvids(model.changeSetRTMTilesRDF));
		assertIcons(model.greenDot, panel.jLabelMostActualRDF, panel.jLabelDeviceVersionRDF, panel.jLabelChangeSetsRDF);
		// Mode 1 loads only RDF sets, so a GDFDB label is expected to be red.
		assertIcons(model.redDot, panel.jLabelMostActualGDFDB);
	}

	@Test
	public void fileLoadShowsTheTileAsRdfMostActual() throws Exception
	{
		File file = File.createTempFile("tile", ".bin");
		file.deleteOnExit();
		// version=2012Q2 is the device map version, so this is the device version tile 8802, which
		// the RDF test shows holding only link 2003.
		try (InputStream in = new URL(url + "?source=RDF&tx=8802&ty=6486&version=2012Q2").openStream())
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Viewer viewer = new Viewer();
		viewer.model.getBinaryFromFile(file.getPath());
		// Loading from a file goes through its own RunThread, which must finish before the tile
		// array is read.
		awaitLoaders();

		assertEquals("2003", pvids(viewer.model.mostActualRTMTilesRDF));
		DisplayPanel panel = viewer.controller.displayPanel;
		assertIcons(viewer.model.greenDot, panel.jLabelMostActualRDF);
		// Mode 2 fills only the most actual set, so the device version and change set labels are
		// expected to stay red.
		assertIcons(viewer.model.redDot, panel.jLabelDeviceVersionRDF, panel.jLabelChangeSetsRDF);
	}

	@Test
	public void unreachableServiceLeavesLabelsRed() throws Exception
	{
		// Binding to port 0 and closing at once yields a port with no listener, so every request
		// in fetch fails to connect.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		Viewer viewer = fetch("http://127.0.0.1:" + port + "/rtm/RTMService/tile", "Get Binary Tile", 0);

		DisplayPanel panel = viewer.controller.displayPanel;
		assertIcons(viewer.model.redDot, panel.jLabelMostActualGDFDB, panel.jLabelDeviceVersionGDFDB, panel.jLabelChangeSetsGDFDB);
		// The first slot stays null because openStream fails before parseBin can assign it.
		assertNull(viewer.model.mostActualRTMTilesGDFDB[0]);
	}

	/** Writes down what the renderer asks to draw. */
	private static class RecordingContext extends MDContext
	{
		List<String> drawn = new ArrayList<String>();

		RecordingContext()
		{
			super(null, null);
		}

		@Override
		public void renderPolyLine(double[] latLonZ, Color color, Color labelColor, BasicStroke stroke, String label, int order, boolean b, int i)
		{
			// Three values per point, so this records the point count of the line.
			drawn.add("line " + latLonZ.length / 3);
		}

		@Override
		public void renderPolygon(MapDisplayObjectPolygon polygon, Color color, Color fillColor, Color labelColor, BasicStroke stroke, String label, int order)
		{
			drawn.add("polygon");
		}

		@Override
		public void renderPoint(double lat, double lon, Color color, Color labelColor, BasicStroke stroke, String label, int order, BufferedImage icon)
		{
			// An icon turns the entry into a sign, so "30 sign" is a speed limit drawn with an
			// image.
			drawn.add(label + (icon != null ? " sign" : ""));
		}
	}

	@Test
	public void rendererDrawsTheSwitchedOnLayersOfALoadedTile() throws Exception
	{
		Viewer viewer = fetch(url, "Get Binary Tile", 0);
		// Only tile 8801 of the change set is kept, which holds just link 1001.
		viewer.model.changeSetRTMTilesGDFDB = new RTMTile[] { viewer.model.changeSetRTMTilesGDFDB[1] };
		MapRenderer renderer = new MapRenderer(viewer.controller.getMainComponent(), viewer.model);

		RecordingContext context = new RecordingContext();
		renderer.render(context);
		// With no layer switched on, nothing at all is drawn.
		assertEquals(new ArrayList<String>(), context.drawn);

		viewer.button("Show RTM Geometry", 2).doClick();
		viewer.button("Show RTM Speed Limits", 2).doClick();
		viewer.button("Show RTM Link-PVIDs", 2).doClick();
		renderer.render(context);
		// Only link 1001 shows up, the one link left in the trimmed change set: one three-point
		// line, followed by three 30 signs and three 1001 labels.
		assertArrayEquals(new String[] { "line 3", "30 sign", "30 sign", "30 sign", "1001", "1001", "1001" }, context.drawn.toArray());

		// a link open only towards the reference node has just a to-node limit
		LinkObject link = viewer.model.changeSetRTMTilesGDFDB[0].linkObjects.linkObjects.get(0);
		link.speedLimit.fromRefNodeSpeedLimit = null;
		link.speedLimit.toRefNodeSpeedLimit = 40;
		// The same context is reused, so its record must be emptied before rendering again.
		context.drawn.clear();
		renderer.render(context);
		assertArrayEquals(new String[] { "line 3", "40 sign", "40 sign", "40 sign", "1001", "1001", "1001" }, context.drawn.toArray());
	}
}
