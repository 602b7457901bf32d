/*
 * Holds the client state that MapRenderer reads: the tile grid for the visible area, the selected
 * tile and the block around it, the GDFDB and RDF tile arrays with their display flags, and two
 * marker icons. Tile numbers come from fixed equal-degree divisions of the globe at
 * RTM_ZOOM_LEVEL; generateTileIds and the lower-left and upper-right helpers convert between a
 * lat/lon point and a tile's bounds. The selected tile is set through setGetTxTy.
 * getGDFDBRTMBinary or getRDFRTMBinary then zooms to it, rebuilds tileIds, sizes that set's three
 * arrays to match, and creates a RunThread with the model and a selector value.
 */
package com.nokia.realtimemap.client;

import com.navteq.RDF_Viewer.MapComponent;
import com.navteq.rdf_psf_lite.Map;
import com.navteq.rdf_psf_lite.util.WgsRectangle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class Model
{
	public static String SERVER_URL = "http://rtm-server.example/rtm/RTMService/tile";

	/**
	 * At 13, 2 << 13 gives 16384 tile columns and 2 << 12 gives 8192 rows, each about 0.02197
	 * degrees wide and high.
	 */
	public static int RTM_ZOOM_LEVEL = 13;

	protected Controller controller;
	public Map map;
	public String uuid;

    protected boolean showGrid = false;
    public double[] gridLatLonZ;
    /**
     * Keyed "tx_ty"; each value is a closed five-point ring of lat, lon, z triples.
     */
    public HashMap<String, double[]> rtmGridMap = new HashMap<String, double[]>();
    
    public RTMTile[] mostActualRTMTilesGDFDB;
    public RTMTile[] deviceVersionRTMTilesGDFDB;
    public RTMTile[] changeSetRTMTilesGDFDB;
    
    public boolean showRTMGeometryMostActualGDFDB;
    public boolean showRTMSpeedLimitMostActualGDFDB;
    public boolean showRTMNetworkIdsMostActualGDFDB;
    
    public boolean showRTMGeometryDeviceGDFDB;
    public boolean showRTMSpeedLimitDeviceGDFDB;
    public boolean showRTMNetworkIdsDeviceGDFDB;
    
    public boolean showRTMGeometryChangeSetsGDFDB ;
    public boolean showRTMSpeedLimitChangeSetsGDFDB;
    public boolean showRTMNetworkIdsChangeSetsGDFDB;
    
    public RTMTile[] mostActualRTMTilesRDF;
    public RTMTile[] deviceVersionRTMTilesRDF;
    public RTMTile[] changeSetRTMTilesRDF;
    
    public boolean showRTMGeometryMostActualRDF;
    public boolean showRTMSpeedLimitMostActualRDF;
    public boolean showRTMNetworkIdsMostActualRDF;
    
    public boolean showRTMGeometryDeviceRDF;
    public boolean showRTMSpeedLimitDeviceRDF;
    public boolean showRTMNetworkIdsDeviceRDF;
    
    public boolean showRTMGeometryChangeSetsRDF ;
    public boolean showRTMSpeedLimitChangeSetsRDF;
    public boolean showRTMNetworkIdsChangeSetsRDF;

    /**
     * Each entry is {tx, ty}; rebuilt by applySelectedTileIds and emptied by getBinaryFromFile.
     */
    public List<int[]> tileIds;
    public int tileXExpansion = 0;
    
    public int tileYExpansion = 0;
    public String deviceMapVersion = "";
    
    public String mostActualMapVersion = "";

    public ImageIcon greenDot;

    public ImageIcon redDot;

    public boolean showFill;

    MapComponent mapComponent;

    /**
     * Starts at -1, with m_iGetTy, until setGetTxTy is called; until then tile math centres on
     * tile (-1, -1).
     */
    private int m_iGetTx;

    private int m_iGetTy;

	private String m_strFilePath;

    public Model(Controller controller, Properties userSessionState, Map map)
    {
	    this.controller = controller;
	    mapComponent =  controller.getMainComponent().getMapComponent();
	    
	    try
	    {
		    // If either read throws, the exception is printed and that icon, plus redDot when
		    // greenDot fails, stays null.
		    greenDot = new ImageIcon(ImageIO.read(new File("icons/plugins/greenicon.png")));
		    redDot = new ImageIcon(ImageIO.read(new File("icons/plugins/redicon.png")));
	    }
	    catch (FileNotFoundException e)
	    {
		    e.printStackTrace();
	    }
	    catch (IOException e)
	    {
		    e.printStackTrace();
	    }
        
        m_iGetTx = -1;
        m_iGetTy = -1;
        m_strFilePath = "";
        
	    tileIds = new ArrayList<int[]>();
    }

	public void getGDFDBRTMBinary()
	{
		zoomToSelectedTileId();
        applySelectedTileIds();
        
        // The arrays are sized after applySelectedTileIds, so each slot lines up with one tileIds
        // entry; the RDF arrays are left as they were.
        mostActualRTMTilesGDFDB = new RTMTile[tileIds.size()];
        deviceVersionRTMTilesGDFDB = new RTMTile[tileIds.size()];
        changeSetRTMTilesGDFDB = new RTMTile[tileIds.size()];        
        
        new RunThread(this, 0);
	}
	
	public void getRDFRTMBinary()
	{
		zoomToSelectedTileId();
        applySelectedTileIds();
        
        mostActualRTMTilesRDF = new RTMTile[tileIds.size()];
        deviceVersionRTMTilesRDF = new RTMTile[tileIds.size()];
        changeSetRTMTilesRDF = new RTMTile[tileIds.size()];      
        
        new RunThread(this, 1);
	}
	
	public void getBinaryFromFile(String strFilePath) 
	{
		m_strFilePath = strFilePath;
		
		// Only the RDF arrays are replaced, each with room for one tile, and tileIds is cleared,
		// so no selected-tile fill is drawn.
		mostActualRTMTilesRDF = new RTMTile[1];
        deviceVersionRTMTilesRDF = new RTMTile[1];
        changeSetRTMTilesRDF = new RTMTile[1];
        
		tileIds.clear();
        new RunThread(this, 2);
	}

	public String getLoadBinaryFromFilePath()
	{
		return m_strFilePath;
	}

	public void generateMapViewGrids()
    {
    	// The map is replaced before the size check, so a view of 3 degrees or more leaves it
    	// empty and triggers no repaint.
    	rtmGridMap = new HashMap<String, double[]>();
   	
    	MapComponent mapComponent = controller.getMainComponent().getMapComponent();
    	WgsRectangle mapView = mapComponent.getCurrentMapRectangle();
    	
    	// grids are only generated when the visible area spans less than 3 degrees
    	if (Math.max(Math.abs(mapView.left - mapView.right), Math.abs(mapView.bottom - mapView.top)) < 3)
    	{
	    	double[] ll = new double[]{mapView.bottom, mapView.left};
	    	double ur[] = new double[]{-Double.MAX_VALUE, -Double.MAX_VALUE};
	    	int colIdx = 0;
	    	double lon = 0;
	    	double lat = 0;
	    	// Rows climb from the bottom edge. Each cell's start point is snapped to its tile's
	    	// lower-left corner, and the next cell starts at that tile's right edge.
	    	while (ll[0] <= mapView.top)
	    	{
	    		colIdx = 0;
	    		while (ll[1] <= mapView.right)
	    		{
			    	int[] tileIds = generateTileIds(ll[0], ll[1]);
			    	ll = getLowerLeftLatLon(tileIds);
			    	ur = getUpperRightLatLon(tileIds);
			    	// The first cell of a row records the row's top latitude and snapped left
			    	// longitude, which become the start point of the next row.
			    	if (colIdx == 0)
			    	{
			    		lat = ur[0];
			    		lon = ll[1];
			    	}
			    	
			    	double[] gridLatLonZ = new double[]{ ll[0],  ll[1], 0,   ur[0],  ll[1], 0,  ur[0],  ur[1], 0,  ll[0],  ur[1], 0,  ll[0],  ll[1], 0};
			    	
			    	ll = new double[]{ll[0], ur[1]};
			    	
			    	rtmGridMap.put(tileIds[0] + "_" + tileIds[1], gridLatLonZ);
			    	
			    	colIdx ++;
	    		}
	    		ll = new double[]{lat, lon };
	    	}
	    	controller.mainComponent.repaint();
    	}
    }

	public int[] generateTileIds(double lat, double lon)
    {
    	// Longitude is divided into 16384 columns and latitude into 8192 rows; e.g. lat 0, lon 0
    	// gives tx = 180 / 0.02197265625 = 8192 and ty = 90 / 0.02197265625 = 4096. The int cast
    	// truncates.
    	int tx = (int) ((lon + 180) / (360f / (2 << RTM_ZOOM_LEVEL)));
    	int ty = (int) ((lat + 90) / (180f / (2 << (RTM_ZOOM_LEVEL - 1))));
    	
    	return new int[]{tx, ty};
    }

	public double[] getLowerLeftLatLon(int[] tileIds)
    {
	    // This inverts generateTileIds for the tile corner: tile {8192, 4096} maps back to lat 0,
	    // lon 0, and getUpperRightLatLon adds one tile to each index.
	    double lon =  tileIds[0] / (double) (2 << (RTM_ZOOM_LEVEL)) * (360f) - 180;
    	double lat = tileIds[1] / (double) (2 << (RTM_ZOOM_LEVEL - 1)) * (180f) - 90;
    	
    	return new double[]{lat, lon};
    }

	public double[] getUpperRightLatLon(int[] tileIds)
    {
	    double lon = (tileIds[0] + 1.0) / (2 << (RTM_ZOOM_LEVEL)) * (360f) - 180;
    	double lat = (tileIds[1] + 1.0) / (2 << (RTM_ZOOM_LEVEL - 1)) * (180f) - 90;
    	
    	return new double[]{lat, lon};
    }

	public void applySelectedTileIds()
    {
    	// The block spans (2 * expansion + 1) tiles per axis: expansions of 1 around {8192, 4096}
    	// give nine tiles from 8191 to 8193, listed x-outer, y-inner; a negative expansion gives
    	// an empty list.
    	int minTileX = m_iGetTx - tileXExpansion;
    	int minTileY = m_iGetTy - tileYExpansion;
    	int maxTileX = m_iGetTx + tileXExpansion;
    	int maxTileY = m_iGetTy + tileYExpansion;
    	
    	tileIds.clear();
    	for (int xIdx = minTileX; xIdx <= maxTileX; xIdx ++)
    	{
    		for (int yIdx = minTileY; yIdx <= maxTileY; yIdx ++)
    		{
    			tileIds.add(new int[]{xIdx, yIdx});
    		}
    	}
    	
    	mapComponent.repaint();
    }

	public void zoomToSelectedTileId() 
	{
		int[] iTiles = {m_iGetTx, m_iGetTy};
		double[] dLowerLeft = getLowerLeftLatLon(iTiles);
		double[] dUpperRight = getUpperRightLatLon(iTiles);
		
		// Marks the tile centre and fits the view to the tile; both calls take longitude before
		// latitude.
		mapComponent.setMarkedPosition((dUpperRight[1]+dLowerLeft[1])/2, (dUpperRight[0]+dLowerLeft[0])/2, false);
        mapComponent.setMapRectangleWgs(dLowerLeft[1], dUpperRight[1], dLowerLeft[0], dUpperRight[0], false);
	}

	public double[] getSelectedLatLon()
    {
    	if (!mapComponent.isMarkedPositionSet())
    	{
	    	// With no marked position, the map centre becomes the mark; the result is returned as
	    	// {lat, lon}.
	    	mapComponent.setMarkedPosition(mapComponent.getMapCenterLonWgs(), mapComponent.getMapCenterLatWgs(), false);
    	}
    	
    	double lat = mapComponent.getMarkedPositionLat();
    	double lon = mapComponent.getMarkedPositionLon();
    	
    	return new double[]{lat, lon};
    }

	public void setGetTxTy(int iTx, int iTy) 
	{
		m_iGetTx = iTx;
		m_iGetTy = iTy;
	}
}
