/*
 * Draws tile data held in a shared Model onto the map each time the map component runs its
 * workflow. Each pass can draw the tile grid and the selected-tile fill, then, for the GDFDB and
 * RDF tile sets, the link geometry, speed-limit markers and link id labels. The constructor
 * registers the renderer and loads speed-limit icons into two maps keyed by limit value, one for
 * km/h and one for other units. Apart from those icons, render keeps nothing between calls: it
 * reads the Model's flags and tile arrays each time, so a changed flag or a replaced array shows
 * on the next pass.
 */
package com.nokia.realtimemap.client;

import com.navteq.RDF_Viewer.RDFViewerComponent;
import com.navteq.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.navteq.rdf_psf_lite.renderer.MDContext;
import com.navteq.rdf_psf_lite.renderer.MDWorkflowElement;
import com.nokia.realtimemap.common.LinkObject;
import com.nokia.realtimemap.common.SpeedLimit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class MapRenderer implements MDWorkflowElement
{
	/**
	 * Shared with the code that loads tiles; every render call reads its flags and arrays afresh.
	 */
	private Model model;

    /**
     * Link colour by functional class, indexed by functionalClass - 1, so class 1 takes the first
     * entry; all are drawn at alpha 150, and classes 5 to 8 share the same white.
     */
    private Color fCColors[] =
    	{
	    	new Color(255, 164, 122, 150),
	    	new Color(255, 204, 102, 150),
	    	new Color(255, 238, 51, 150),
	    	new Color(255, 255, 102, 150),
	    	new Color(255, 255, 255, 150),
	    	new Color(255, 255, 255, 150),
    		new Color(255, 255, 255, 150),
	    	new Color(255, 255, 255, 150)
    	};

	private BasicStroke fCStrokes[] =
    	{
		new BasicStroke(6.0f),
		new BasicStroke(5.0f),
		new BasicStroke(5.0f),
		new BasicStroke(3.0f),
		new BasicStroke(3.0f),
		new BasicStroke(3.0f),
		new BasicStroke(3.0f)
		};

    /**
     * Icons for limits not in km/h, keyed by the limit value as it appears on a link; euMap holds
     * the km/h icons under the same kind of key.
     */
    HashMap<Integer, BufferedImage> usMap = new HashMap<Integer, BufferedImage>();
    HashMap<Integer, BufferedImage> euMap = new HashMap<Integer, BufferedImage>();

    public MapRenderer(RDFViewerComponent mainComponent, Model model) 
    {
    	this.model = model;
    	// The renderer registers itself with the map component under the value 300, so render is
    	// only reached through that component.
    	mainComponent.getMapComponent().addWorkflowElement(this, 300);
		try
		{
			// Loading stops at the first file that cannot be read, leaving both maps partly
			// filled; the renderer is still built, and later lookups of missing keys return null
			// icons.
			initSpeedLimitIcons();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void initSpeedLimitIcons() throws IOException 
	{
		// US keys run 5 to 80 in steps of 5, then 90, 100 and 110: 19 icons, so a limit such as 85
		// has no icon.
		for (int j = 5; j <= 80; j += 5)
		{
			usMap.put(j, ImageIO.read(new File("icons/plugins/speed_limits/" + j + "_us.png")));
		}

		for (int j = 90; j <= 110; j += 10)
		{
			usMap.put(j, ImageIO.read(new File("icons/plugins/speed_limits/" + j + "_us.png")));
		}

		// EU keys run 5 to 110 in steps of 5, then 120, 130 and 140: 25 icons. Paths are relative
		// to the working directory.
		for (int j = 5; j <= 110; j += 5)
		{
			euMap.put(j, ImageIO.read(new File("icons/plugins/speed_limits/" + j + "_eu.png")));
		}

		for (int j = 120; j <= 140; j += 10)
		{
			euMap.put(j, ImageIO.read(new File("icons/plugins/speed_limits/" + j + "_eu.png")));
		}
		
		// -999 is the key for the icon of an unknown speed limit
		usMap.put(-999, ImageIO.read(new File("icons/plugins/speed_limits/unknown.png")));
		euMap.put(-999, ImageIO.read(new File("icons/plugins/speed_limits/unknown.png")));
	}

	@Override
	public void render(MDContext context) throws Exception
	{        
        // The grid is drawn first, then the GDFDB sets, then the RDF sets, so calls reach the
        // context in that order.
        if (model.showGrid)
        	renderRTMGrids(context);
        
        renderGDFDB(context);
        renderRDF(context);
    }

	private void renderGDFDB(MDContext context)
	{
		// A set is drawn only when its array exists and at least one of its three flags is on;
		// within a set, geometry goes before speed limits and ids. The same pattern repeats for
		// the device-version and change-set arrays and in renderRDF.
		if (model.mostActualRTMTilesGDFDB != null && (model.showRTMGeometryMostActualGDFDB || model.showRTMSpeedLimitMostActualGDFDB || model.showRTMNetworkIdsMostActualGDFDB))
		{
			if (model.showRTMGeometryMostActualGDFDB)
				renderRTMGeometry(context, model.mostActualRTMTilesGDFDB);
			if (model.showRTMSpeedLimitMostActualGDFDB)
				renderRTMSpeedLimits(context, model.mostActualRTMTilesGDFDB);
			if (model.showRTMNetworkIdsMostActualGDFDB)
				renderRTMNetworkIds(context, model.mostActualRTMTilesGDFDB);
		}
		
		if (model.deviceVersionRTMTilesGDFDB != null && (model.showRTMGeometryDeviceGDFDB || model.showRTMSpeedLimitDeviceGDFDB || model.showRTMNetworkIdsDeviceGDFDB))
		{
			if (model.showRTMGeometryDeviceGDFDB)
				renderRTMGeometry(context, model.deviceVersionRTMTilesGDFDB);
			if (model.showRTMSpeedLimitDeviceGDFDB)
				renderRTMSpeedLimits(context, model.deviceVersionRTMTilesGDFDB);
			if (model.showRTMNetworkIdsDeviceGDFDB)
				renderRTMNetworkIds(context, model.deviceVersionRTMTilesGDFDB);
		}
		
		if (model.changeSetRTMTilesGDFDB != null && (model.showRTMGeometryChangeSetsGDFDB || model.showRTMSpeedLimitChangeSetsGDFDB || model.showRTMNetworkIdsChangeSetsGDFDB))
		{
			if (model.showRTMGeometryChangeSetsGDFDB)
				renderRTMGeometry(context, model.changeSetRTMTilesGDFDB);
			if (model.showRTMSpeedLimitChangeSetsGDFDB)
				renderRTMSpeedLimits(context, model.changeSetRTMTilesGDFDB);
			if (model.showRTMNetworkIdsChangeSetsGDFDB)
				renderRTMNetworkIds(context, model.changeSetRTMTilesGDFDB);
		}
	}

	private void renderRDF(MDContext context)
	{
		if (model.mostActualRTMTilesRDF != null && (model.showRTMGeometryMostActualRDF || model.showRTMSpeedLimitMostActualRDF || model.showRTMNetworkIdsMostActualRDF))
		{
			if (model.showRTMGeometryMostActualRDF)
				renderRTMGeometry(context, model.mostActualRTMTilesRDF);
			if (model.showRTMSpeedLimitMostActualRDF)
				renderRTMSpeedLimits(context, model.mostActualRTMTilesRDF);
			if (model.showRTMNetworkIdsMostActualRDF)
				renderRTMNetworkIds(context, model.mostActualRTMTilesRDF);
		}
		
		if (model.deviceVersionRTMTilesRDF != null && (model.showRTMGeometryDeviceRDF || model.showRTMSpeedLimitDeviceRDF || model.showRTMNetworkIdsDeviceRDF))
		{
			if (model.showRTMGeometryDeviceRDF)
				renderRTMGeometry(context, model.deviceVersionRTMTilesRDF);
			if (model.showRTMSpeedLimitDeviceRDF)
				renderRTMSpeedLimits(context, model.deviceVersionRTMTilesRDF);
			if (model.showRTMNetworkIdsDeviceRDF)
				renderRTMNetworkIds(context, model.deviceVersionRTMTilesRDF);
		}
		
		if (model.changeSetRTMTilesRDF != null && (model.showRTMGeometryChangeSetsRDF || model.showRTMSpeedLimitChangeSetsRDF || model.showRTMNetworkIdsChangeSetsRDF))
		{
			if (model.showRTMGeometryChangeSetsRDF)
				renderRTMGeometry(context, model.changeSetRTMTilesRDF);
			if (model.showRTMSpeedLimitChangeSetsRDF)
				renderRTMSpeedLimits(context, model.changeSetRTMTilesRDF);
			if (model.showRTMNetworkIdsChangeSetsRDF)
				renderRTMNetworkIds(context, model.changeSetRTMTilesRDF);
		}
	}

	private void renderRTMGrids(MDContext context) throws Exception
	{
    	for (Map.Entry<String, double[]> grid : model.rtmGridMap.entrySet())
    	{
    		// Each key is "tx_ty", as built by Model.generateMapViewGrids, so the label reads e.g.
    		// "tx_ty: 8192_4096".
    		context.renderPolyLine(grid.getValue(), Color.red, Color.black, new BasicStroke(1.0f), "tx_ty: " + grid.getKey(), 2200, false, 1);
    	}
    	
    	// Fill is drawn only for selected tiles that also have a grid cell, so selected tiles
    	// outside the generated area are silently skipped.
    	if (model.showFill && model.tileIds != null)
    	{
	    	for (int[] tileId : model.tileIds)
	    	{
	    		if (model.rtmGridMap.get(tileId[0] + "_" + tileId[1]) != null)
	    		{
	    			MapDisplayObjectPolygon polygon = new MapDisplayObjectPolygon(model.rtmGridMap.get(tileId[0] + "_" + tileId[1]), "");
	    			// The fill colour has alpha 35, giving a light translucent red over the red
	    			// outline.
	    			context.renderPolygon(polygon, Color.red, new Color(255, 0, 0, 35), Color.red, new BasicStroke(2.0f), "", 2100);
	    		}
	    	}
    	}
    }

	private void renderRTMGeometry(MDContext context, RTMTile[] tiles)
	{
		// Null entries are skipped here and again in the single-tile overload, so an array still
		// being filled can be drawn.
		for (RTMTile tile : tiles)
		{
			if (tile != null)
				renderRTMGeometry(context, tile);
		}
	}

	private void renderRTMGeometry(MDContext context, RTMTile tile)
	{
		if (tile != null && tile.linkObjects != null && tile.linkObjects.linkObjects != null)
		{
			for (int i = 0; i < tile.linkObjects.linkObjects.size(); i ++)
			{
				LinkObject linkObject = tile.linkObjects.linkObjects.get(i);

				if (linkObject.getLatLonZ() != null && linkObject.getLatLonZ().length > 0)
				{
					// The coordinate array holds triples, and the whole link is one polyline in
					// its class colour from fCColors.
					context.renderPolyLine(linkObject.getLatLonZ(), fCColors[linkObject.functionalClass - 1], fCColors[linkObject.functionalClass - 1], new BasicStroke(4.0f), "", 2100, false, 0);
				}
			}
		}
	}

	private void renderRTMSpeedLimits(MDContext context, RTMTile[] tiles)
	{
		for (RTMTile tile : tiles)
		{
			// Null tiles are passed through; the single-tile overload ignores them.
			renderRTMSpeedLimits(context, tile);
		}
	}

	private void renderRTMSpeedLimits(MDContext context, RTMTile tile)
	{
		// The map is chosen per link below; this default is replaced before any use.
		HashMap<Integer, BufferedImage> iconMap = usMap;
		if (tile != null && tile.linkObjects != null && tile.linkObjects.linkObjects != null)
		{
			for (LinkObject linkObject : tile.linkObjects.linkObjects)
			{
				SpeedLimit speedLimit = linkObject.speedLimit;
				if (speedLimit != null)
				{
					// Only km/h uses the EU icons; any other unit value falls back to the US
					// icons.
					if (speedLimit.speedLimitUnit == SpeedLimit.SPEED_LIMIT_UNIT_KMH)
						iconMap = euMap;
					else
						iconMap = usMap;
					
					if (linkObject != null && linkObject.getLatLonZ() != null)
					{
						// One marker is drawn at every vertex of the link, stepping over the
						// coordinate triples and using the first two values of each.
						for (int i = 0; i < linkObject.getLatLonZ().length; i += 3)
						{
							// A link whose two limits are both null gets no markers.
							if (speedLimit.fromRefNodeSpeedLimit != null || speedLimit.toRefNodeSpeedLimit != null)
							{
								// Both branches draw the from-node limit; a link open only towards
								// the reference node has none, so its to-node limit is drawn
								// instead. The values are compared by reference; if they are boxed
								// Integers, equal values above the Integer cache may compare
								// unequal, though either branch draws the same. A value with no
								// icon in the map yields a null image.
								if (speedLimit.fromRefNodeSpeedLimit != speedLimit.toRefNodeSpeedLimit)
								{
									Integer limit = speedLimit.fromRefNodeSpeedLimit != null ? speedLimit.fromRefNodeSpeedLimit : speedLimit.toRefNodeSpeedLimit;
									context.renderPoint(linkObject.getLatLonZ()[i], linkObject.getLatLonZ()[i + 1], Color.red, Color.red, new BasicStroke(1.0f), "" + limit, 2100, iconMap.get(limit));
								}
								else if (speedLimit.fromRefNodeSpeedLimit == speedLimit.toRefNodeSpeedLimit)
								{
									context.renderPoint(linkObject.getLatLonZ()[i], linkObject.getLatLonZ()[i + 1], Color.red, Color.red, new BasicStroke(1.0f), "" + speedLimit.fromRefNodeSpeedLimit, 2100, iconMap.get(speedLimit.fromRefNodeSpeedLimit));
								}
							}
						}
					}
				}
			}
		}
	}

	private void renderRTMNetworkIds(MDContext context, RTMTile[] tiles)
	{
		for (RTMTile tile : tiles)
		{
			renderRTMNetworkIds(context, tile);
		}
	}

	private void renderRTMNetworkIds(MDContext context, RTMTile tile)
	{
		// Every vertex of every link gets a red point labelled with the link's linkPVID and no
		// icon.
		if (tile != null && tile.linkObjects != null && tile.linkObjects.linkObjects != null)
		{
			for (LinkObject linkObject : tile.linkObjects.linkObjects)
			{
				if (linkObject.getLatLonZ() != null && linkObject.getLatLonZ().length > 0)
				{
					for (int i = 0; i < linkObject.getLatLonZ().length; i += 3)
					{
						context.renderPoint(linkObject.getLatLonZ()[i], linkObject.getLatLonZ()[i + 1], Color.red, Color.red, new BasicStroke(1.0f), "" + linkObject.linkPVID, 2100, null);
					}
				}
			}
		}
	}
}
