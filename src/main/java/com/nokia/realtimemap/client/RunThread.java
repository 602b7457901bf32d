package com.nokia.realtimemap.client;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JLabel;

/**
 * Loads tiles into the arrays that Model has sized, and starts itself. Mode 0 asks the service
 * for GDFDB tiles and mode 1 for RDF tiles, three sets each (most actual, device version, change
 * sets); mode 2 reads one tile from a file. Each set that loads turns its status label green.
 */
public class RunThread extends Thread
{
	private Model model;

	private int mode;

	public RunThread(Model model, int mode)
	{
		this.model = model;
		this.mode = mode;
		// Both fields are assigned before start(), so run() on the new thread sees them set.
		// Creating a RunThread is enough to begin loading.
		start();
	}

	@Override
	public void run()
	{
		// Any mode other than 0 or 1 takes the file branch below.
		DisplayPanel panel = model.controller.displayPanel;
		if (mode == 0)
		{
			loadTiles(panel.jLabelMostActualGDFDB, model.mostActualRTMTilesGDFDB, "source=GDFDB&version=" + model.mostActualMapVersion);
			loadTiles(panel.jLabelDeviceVersionGDFDB, model.deviceVersionRTMTilesGDFDB, "source=GDFDB&version=" + model.deviceMapVersion);
			loadTiles(panel.jLabelChangeSetsGDFDB, model.changeSetRTMTilesGDFDB, "source=GDFDB&changesSince=" + model.deviceMapVersion);
		}
		else if (mode == 1)
		{
			loadTiles(panel.jLabelMostActualRDF, model.mostActualRTMTilesRDF, "source=RDF&version=" + model.mostActualMapVersion);
			loadTiles(panel.jLabelDeviceVersionRDF, model.deviceVersionRTMTilesRDF, "source=RDF&version=" + model.deviceMapVersion);
			loadTiles(panel.jLabelChangeSetsRDF, model.changeSetRTMTilesRDF, "source=RDF&changesSince=" + model.deviceMapVersion);
		}
		else
		{
			// the file holds the one tile of the RDF most actual set
			loadTiles(panel.jLabelMostActualRDF, model.mostActualRTMTilesRDF, null);
		}
		// The repaint happens once, after all sets have been tried, whether or not they loaded.
		model.controller.getMainComponent().repaint();
	}

	/**
	 * Fills slot i with tile i of model.tileIds, or from the file when query is null. A failure is
	 * logged and leaves the label red.
	 */
	private void loadTiles(JLabel label, RTMTile[] tiles, String query)
	{
		// The label turns red first, so it stays red unless every slot of this set loads.
		label.setIcon(model.redDot);
		try
		{
			// The first failure ends the loop, so earlier slots keep their new tiles and later
			// ones keep what they held. In file mode every slot rereads the same file.
			for (int i = 0; i < tiles.length; i++)
			{
				InputStream in;
				if (query == null)
					in = new FileInputStream(model.getLoadBinaryFromFilePath());
				else
					in = new URL(Model.SERVER_URL + "?" + query + "&tx=" + model.tileIds.get(i)[0] + "&ty=" + model.tileIds.get(i)[1]).openStream();
				try
				{
					// Only mode 0 uses the GDFDB parser; the file mode parses as RDF.
					if (mode == 0)
						tiles[i] = new GDFDBRTMTileParser().parseBin(in);
					else
						tiles[i] = new RDFRTMTileParser().parseBin(in);
				}
				finally
				{
					// The stream is closed even when parsing throws.
					in.close();
				}
			}
			label.setIcon(model.greenDot);
		}
		catch (Exception e)
		{
			model.controller.log("Loading " + (query == null ? model.getLoadBinaryFromFilePath() : query) + " failed: " + e);
		}
	}
}
