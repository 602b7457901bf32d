/*
 * Exercises the plug-in through its Swing panel and map. Start-up must register the Tools tab,
 * read the device map version and paint grid lines, a map click must select the clicked tile and
 * the block around it, the tile fields must keep the last whole number they held, and Show Grids
 * must fill the grid map with one closed ring per visible tile. tileX and tileY recompute level-13
 * tile indices from the 16384 by 8192 grid on their own, so the expected values do not come from
 * the code under test.
 */
package com.nokia.realtimemap.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.navteq.rdf_psf_lite.util.WgsRectangle;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

public class ViewerTest
{
	private static int tileX(double lon)
	{
		// For example lon 13.4 gives 193.4 / 0.02197265625 ≈ 8801.85, which the cast truncates to
		// 8801.
		return (int) ((lon + 180) / (360.0 / 16384));
	}

	private static int tileY(double lat)
	{
		return (int) ((lat + 90) / (180.0 / 8192));
	}

	@Test
	public void startRegistersToolsPanelAndRendererAndReadsDeviceVersion() throws Exception
	{
		Viewer viewer = new Viewer();

		JTabbedPane tabs = null;
		// The last tabbed pane found is kept, and its first tab must be the plug-in's panel.
		for (Component component : Viewer.all(viewer.controller.getMainComponent()))
		{
			if (component instanceof JTabbedPane)
				tabs = (JTabbedPane) component;
		}
		assertEquals("Tools", tabs.getTitleAt(0));
		assertSame(viewer.controller.displayPanel, tabs.getComponentAt(0));

		assertEquals("2012Q2", viewer.model.deviceMapVersion);
		assertTrue(viewer.controller.displayPanel.jLabelDeviceVersionGDFDB.getText().contains("[2012Q2]"));

		// the renderer is painted with the map: with grids on, red grid lines appear
		viewer.button("Show Grids", 0).doClick();
		// The map is painted into an 800 by 600 image, and the middle row y = 300 is scanned for
		// opaque pure red pixels (ARGB 0xFFFF0000).
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		viewer.map.paint(image.getGraphics());
		int red = 0;
		for (int x = 0; x < 800; x++)
		{
			if (image.getRGB(x, 300) == 0xFFFF0000)
				red++;
		}
		assertTrue(red > 0);
	}

	@Test
	public void clickSelectsTileAndExpansionsSelectTheBlockAroundIt() throws Exception
	{
		Viewer viewer = new Viewer();
		// A single click at pixel 250/200 marks a map position, and the selected tile is checked
		// against that position.
		viewer.map.dispatchEvent(new MouseEvent(viewer.map, MouseEvent.MOUSE_CLICKED, 0, 0, 250, 200, 1, false));
		int tx = tileX(viewer.map.getMarkedPositionLon());
		int ty = tileY(viewer.map.getMarkedPositionLat());

		assertEquals("" + tx, viewer.field("Get Tile X: ").getText());
		assertEquals("" + ty, viewer.field("Get Tile Y: ").getText());

		viewer.field("Tile X Expansion: ").setText("2");
		viewer.field("Tile Y Expansion: ").setText("1");
		Set<String> expected = new HashSet<String>();
		// Expansions of 2 in x and 1 in y give a block of 5 × 3 = 15 tiles centred on the clicked
		// one.
		for (int x = tx - 2; x <= tx + 2; x++)
		{
			for (int y = ty - 1; y <= ty + 1; y++)
				expected.add(x + "_" + y);
		}
		List<String> selected = new ArrayList<String>();
		for (int[] tileId : viewer.model.tileIds)
			selected.add(tileId[0] + "_" + tileId[1]);
		// The size check catches duplicates, which the set comparison on the next line would hide.
		assertEquals(15, selected.size());
		assertEquals(expected, new HashSet<String>(selected));
	}

	@Test
	public void fieldsFollowEachEditAndKeepTheLastWholeNumber() throws Exception
	{
		Viewer viewer = new Viewer();
		JTextField tileX = viewer.field("Get Tile X: ");
		JTextField expansionX = viewer.field("Tile X Expansion: ");
		int ty = Integer.parseInt(viewer.field("Get Tile Y: ").getText());
		tileX.setText("8801");
		release(tileX);

		// a cleared tile field leaves the model at the last pair, on key release and on Enter
		tileX.setText("");
		release(tileX);
		tileX.postActionEvent();

		// deleting a digit of an expansion applies what is left; a lone sign keeps it
		expansionX.setText("12");
		// Removing the second digit leaves "1", so the selection becomes the three tiles 8800 to
		// 8802 in row ty.
		expansionX.getDocument().remove(1, 1);
		assertEquals("[8800_" + ty + ", 8801_" + ty + ", 8802_" + ty + "]", ids(viewer.model.tileIds));
		// A lone "-" is not a number, so the selection keeps expansion 1.
		expansionX.setText("-");
		assertEquals("[8800_" + ty + ", 8801_" + ty + ", 8802_" + ty + "]", ids(viewer.model.tileIds));
	}

	private static void release(JTextField field)
	{
		// Each key listener is called directly with a Backspace release, without going through the
		// event queue.
		for (KeyListener listener : field.getKeyListeners())
			listener.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED));
	}

	private static String ids(List<int[]> tileIds)
	{
		List<String> ids = new ArrayList<String>();
		for (int[] tileId : tileIds)
			ids.add(tileId[0] + "_" + tileId[1]);
		return ids.toString();
	}

	@Test
	public void showGridsFillsClosedRingsKeyedByTileForTheView() throws Exception
	{
		Viewer viewer = new Viewer();
		viewer.button("Show Grids", 0).doClick();

		WgsRectangle view = viewer.map.getCurrentMapRectangle();
		Set<String> expected = new HashSet<String>();
		// Every tile from the view's lower-left tile to its upper-right tile is expected as a key,
		// and no others.
		for (int x = tileX(view.left); x <= tileX(view.right); x++)
		{
			for (int y = tileY(view.bottom); y <= tileY(view.top); y++)
				expected.add(x + "_" + y);
		}
		assertEquals(expected, viewer.model.rtmGridMap.keySet());

		for (String key : expected)
		{
			int x = Integer.parseInt(key.split("_")[0]);
			int y = Integer.parseInt(key.split("_")[1]);
			double bottom = y * 180.0 / 8192 - 90, left = x * 360.0 / 16384 - 180;
			double top = (y + 1) * 180.0 / 8192 - 90, right = (x + 1) * 360.0 / 16384 - 180;
			// Each ring has five lat, lon, z points: bottom-left, top-left, top-right,
			// bottom-right, then bottom-left again to close it.
			assertArrayEquals(new double[] { bottom, left, 0, top, left, 0, top, right, 0, bottom, right, 0, bottom, left, 0 }, viewer.model.rtmGridMap.get(key), 1e-9);
		}
	}
}
