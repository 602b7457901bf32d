package com.nokia.realtimemap.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Geographic tile grid for one zoom level, mapping coordinates to tile indices and links to the
 * tiles they cross.
 */
public class RTMLayer {
	
	private int m_iMaxTileXID; // (zero based)
	private int m_iMaxTileYID; // (zero based)
	private int m_iLayerLevel;
	
	public RTMLayer(int iLevel) {
		
		m_iLayerLevel = iLevel;
		
		// Level n has 2^(n+1) columns and 2^n rows, so tiles are square in degrees; e.g. level 2
		// gives max X 7 and max Y 3, each tile 45 x 45 degrees.
		m_iMaxTileXID = (int)Math.pow(2, (m_iLayerLevel + 1)) - 1;
		m_iMaxTileYID = (int)Math.pow(2, (m_iLayerLevel)) - 1;
		
	}
		
	public int getMaxTileXValueForThisLayer() {	
		return	m_iMaxTileXID;
	}
	
	public int getMaxTileYValueForThisLayer() {
		return m_iMaxTileYID;
	}
	
	/**
	 * Returns the max index minus one, not the number of tiles; e.g. level 2 gives 6 while there
	 * are 8 columns.
	 */
	public int getMaxTileXCountForThisLayer() {
		return getMaxTileXValueForThisLayer() - 1;
	}
	
	public int getMaxTileYCountForThisLayer() {
		return getMaxTileYValueForThisLayer() - 1;
	}

	public int getLevelForThisLayer() {	
		return	m_iLayerLevel;
	}
	
	/**
	 * Returns -1 outside -180..180. Longitude 180 is clamped to the last column because the
	 * division would yield one past it; e.g. level 2, lon 180 would give 8 instead of 7.
	 */
	public int getTileXFromLongitude(Point ptrPoint) {
		
		if(ptrPoint.lon < -180 || ptrPoint.lon > 180) 
			return -1;
		else if(ptrPoint.lon == 180)
			return m_iMaxTileXID;
		else
			return (int)((ptrPoint.lon + 180) / (360.0/(m_iMaxTileXID + 1)));
	}
	
	/**
	 * Returns -1 outside -90..90; latitude 90 is clamped to the last row for the same reason as
	 * longitude 180.
	 */
	public int getTileYFromLatitude(Point ptrPoint) {
		
		if(ptrPoint.lat < -90 || ptrPoint.lat > 90) 
			return -1;
		else if(ptrPoint.lat == 90)
			return m_iMaxTileYID;
		else			
			return (int)((ptrPoint.lat +90) / (180.0/(m_iMaxTileYID + 1)));
	}
	
	/**
	 * Returns the single tile covering the link's bounding box, or null if the link is null, lacks
	 * bounds, or spans more than one tile.
	 */
	public RTMTileObject getIsLinkPartOfOnlyOneTile(LinkObject ptrLink) {

		if(ptrLink == null || ptrLink.getMinimumLongitude() == null || ptrLink.getMaximumLongitude() == null ||
		   ptrLink.getMinimumLatitude() == null || ptrLink.getMaximumLatitude() == null)
			return null;
		
		// get the max and min tile x, y, for link ...
		int iMinTileX = getTileXFromLongitude(ptrLink.getMinimumLongitude());
		int iMaxTileX = getTileXFromLongitude(ptrLink.getMaximumLongitude());
		
		int iMinTileY = getTileYFromLatitude(ptrLink.getMinimumLatitude());
		int iMaxTileY = getTileYFromLatitude(ptrLink.getMaximumLatitude());
		
		if(iMinTileX == iMaxTileX && iMinTileY == iMaxTileY)
			return new RTMTileObject(m_iLayerLevel, iMinTileX, iMinTileY);
		else
			return null;

	}
	
	/**
	 * Collects every tile a link touches. An axis-aligned bounding box (one column or one row) is
	 * filled directly; otherwise each segment is walked and duplicates are skipped. Returns null
	 * for a null link or missing bounds.
	 */
	public List<RTMTileObject> getTilesForLink(LinkObject ptrLink) {

		List<RTMTileObject> listTiles = null;
	
		if(ptrLink == null || ptrLink.getMinimumLongitude() == null || ptrLink.getMaximumLongitude() == null ||
		   ptrLink.getMinimumLatitude() == null || ptrLink.getMaximumLatitude() == null)
			return null;
		
		listTiles = new ArrayList<RTMTileObject>();
			
		// get the max and min tile x, y, for link ...
		int iMinTileX = getTileXFromLongitude(ptrLink.getMinimumLongitude());
		int iMaxTileX = getTileXFromLongitude(ptrLink.getMaximumLongitude());
		
		int iMinTileY = getTileYFromLatitude(ptrLink.getMinimumLatitude());
		int iMaxTileY = getTileYFromLatitude(ptrLink.getMaximumLatitude());
				
		boolean bNoNeedForStep3 = false;
		
		// step 1. is link a straight line in x or y direction?
	    if((iMinTileX == iMaxTileX) || (iMinTileY == iMaxTileY)) {
	    	 
	    	 bNoNeedForStep3 = true;
	    	 
	    	 for(int x = iMinTileX; x <= iMaxTileX; x++) {
	    		 for(int y = iMinTileY; y <= iMaxTileY; y++) {		
	    			 listTiles.add(new RTMTileObject(m_iLayerLevel, x, y));
	    		 }
	    	 }	 	 
	     }
	    
	     if(bNoNeedForStep3 == false) {
	    	 // step 3. take each point of link and each previous point and try to go through all link segments...
			 for(int i = 1; i < ptrLink.getConvertedPoints().points.size(); i++) {
			
				 List<RTMTileObject> listTilesBetweenPoints = getTilesForPoints(ptrLink.getConvertedPoints().points.get(i-1), ptrLink.getConvertedPoints().points.get(i));
			
				 if(listTilesBetweenPoints != null) {
					 for(RTMTileObject ptrTile: listTilesBetweenPoints) {
						 if(getIsTilePartOfTileList(ptrTile, listTiles) == false) {
							 listTiles.add(ptrTile);
						 }						
					 }
				 }
			 }		     
	     }
		// return the total list of tiles for link ...

		return listTiles;
		
	}
	
	/**
	 * Splits a link into per-tile sub-links, each a clone holding only the points within one tile,
	 * with intersection points added at tile borders and marked artificial. A link inside one tile
	 * is returned unchanged with its tile set. Returns null if any segment yields no tiles.
	 */
	public List<LinkObject> splitLinkOnTiles(LinkObject ptrLink) {
		
		List<LinkObject> listSplittedLinks = null;	
		boolean bLinkSplitted = false;

		RTMTileObject ptrCheckForOneTile = getIsLinkPartOfOnlyOneTile(ptrLink);
		
		if(ptrCheckForOneTile != null) {
			ptrLink.iTileX = ptrCheckForOneTile.getTileX();
			ptrLink.iTileY = ptrCheckForOneTile.getTileY();
			listSplittedLinks = new ArrayList<LinkObject>();
			listSplittedLinks.add(ptrLink);
			bLinkSplitted = true;
		}
		
		if(bLinkSplitted == false) {
			
			// at this point the link is a true split

			LinkObject ptrCurrLinkObject = null;
			RTMTileObject ptrCurrTile = null;

			listSplittedLinks = new ArrayList<LinkObject>();
						
			for(int iPoints = 1; iPoints < ptrLink.getConvertedPoints().points.size(); iPoints++) {
				
				// for each two adjacent points collect a list of all tiles
				List<RTMTileObject> listTilesForPoints = getTilesForPoints(ptrLink.getConvertedPoints().points.get(iPoints - 1), ptrLink.getConvertedPoints().points.get(iPoints));	
				// Tracks where the current piece starts; it moves to each intersection point so
				// the next piece begins on the tile border.
				Point ptrLastPoint = ptrLink.getConvertedPoints().points.get(iPoints - 1);
				
				if(listTilesForPoints == null || listTilesForPoints.size() <= 0) {
					listSplittedLinks = null;
					break;	
				}
				
				for(int iTile = 0; iTile < listTilesForPoints.size(); iTile++) {
				 
					RTMTileObject ptrTile = listTilesForPoints.get(iTile);
					
					// A new tile closes the current piece and starts a fresh clone whose first
					// point is the last border or original point.
					if(getIsTileTheSame(ptrCurrTile, ptrTile) == false) {
						
						if(ptrCurrLinkObject != null)
							listSplittedLinks.add(ptrCurrLinkObject);
						ptrCurrTile = ptrTile;
						ptrCurrLinkObject = ptrLink.clone();
						
						// set attributes of curr link object				
						ptrCurrLinkObject.iTileX = ptrCurrTile.getTileX();
						ptrCurrLinkObject.iTileY = ptrCurrTile.getTileY();						
						ptrCurrLinkObject.getConvertedPoints().points = new ArrayList<Point>();
						ptrCurrLinkObject.getConvertedPoints().points.add(ptrLastPoint);
					}
					
					boolean bSkipThisPoint = false;
								
					// A fresh piece whose first point lies within 1 m of the next original point
					// is not extended, to avoid near-zero-length pieces; the final segment is
					// exempt so the link end is kept.
					if(ptrCurrLinkObject.getConvertedPoints().points.size()== 1 && iTile > 0 && iPoints != ptrLink.getConvertedPoints().points.size() - 1) {
						
						if(DistanceUtils.getGeographicDistanceInMeterWGS(ptrCurrLinkObject.getConvertedPoints().points.get(0).lat, ptrCurrLinkObject.getConvertedPoints().points.get(0).lon,
																		 ptrLink.getConvertedPoints().points.get(iPoints).lat, ptrLink.getConvertedPoints().points.get(iPoints).lon) <= 1.0) {
							bSkipThisPoint = true;
						}					
					}
					
					if(bSkipThisPoint == false) {
					
					
						// get the intersection point of the tile ...
						Point ptrIntersection = ptrTile.getIntersectionPoint(ptrLastPoint, ptrLink.getConvertedPoints().points.get(iPoints));
						
						if(ptrIntersection != null) {
							ptrIntersection.isArtificial = true;
							ptrCurrLinkObject.getConvertedPoints().points.add(ptrIntersection);
							ptrLastPoint = ptrIntersection;
						}			
						else {
							ptrCurrLinkObject.getConvertedPoints().points.add(ptrLink.getConvertedPoints().points.get(iPoints));
						}
						
					}
					
				}
			}
			
			if(listSplittedLinks == null)
				return null;
			
			// Adds the last open piece unless it was already added.
			if(listSplittedLinks.get(listSplittedLinks.size()-1) !=ptrCurrLinkObject)
				listSplittedLinks.add(ptrCurrLinkObject);
			
			return listSplittedLinks;
				
		}
			
		return listSplittedLinks;
		
	}
	
	/**
	 * Returns the tiles between two points in order of travel from the first point. Straight runs
	 * are filled directly; other cases are split at the midpoint recursively until each half spans
	 * one column or one row, or, through a tile corner, no longer shrinks. Returns null if either
	 * point is null.
	 */
	public List<RTMTileObject> getTilesForPoints(Point ptrPoint1, Point ptrPoint2) {

		List<RTMTileObject> listTiles = null;
		
		if(ptrPoint1 == null || ptrPoint2 == null) {
			return null;
		}
			
		listTiles = new ArrayList<RTMTileObject>();
			
		// get the max and min tile x, y, for the two points,
		// using the point that holds the min/max latitude or longitude
		
		int iMinTileX = getTileXFromLongitude( (ptrPoint1.lon < ptrPoint2.lon) ? ptrPoint1 : ptrPoint2 );
		int iMaxTileX = getTileXFromLongitude( (ptrPoint1.lon > ptrPoint2.lon) ? ptrPoint1 : ptrPoint2 );
		
		int iMinTileY = getTileYFromLatitude( (ptrPoint1.lat < ptrPoint2.lat) ? ptrPoint1 : ptrPoint2);
		int iMaxTileY = getTileYFromLatitude( (ptrPoint1.lat > ptrPoint2.lat) ? ptrPoint1 : ptrPoint2);
				
        int iTileXStartPoint = getTileXFromLongitude(ptrPoint1);
        int iTileYStartPoint = getTileYFromLatitude(ptrPoint1);
        
        
        boolean bNoNeedForStep3 = false;
        
		// step 1. is link a straight line in x or y direction?
		// tiles are added in the order starting from the tile of the first point
	    if((iMinTileX == iMaxTileX) || (iMinTileY == iMaxTileY)) {
	    	 
	    	 bNoNeedForStep3 = true;
	    	 
	    	 boolean bStartWithMinX = false;
	         boolean bStartWithMinY = false;
	    	 
	         // Loop direction follows the start point's tile so tiles come out in travel order,
	         // which splitLinkOnTiles relies on.
	         if(iTileXStartPoint == iMinTileX)
	         	bStartWithMinX = true;
	         
	         if(iTileYStartPoint == iMinTileY)
	         	bStartWithMinY = true;
	         
	         if(bStartWithMinX && bStartWithMinY) {
	         	
	         	for(int x = iMinTileX; x <= iMaxTileX; x++) {
		    		 for(int y = iMinTileY; y <= iMaxTileY; y++) {		
		    			 listTiles.add(new RTMTileObject(m_iLayerLevel, x, y));
		    		 }
		    	 }	 	 
	         }
	         else if(bStartWithMinX == false && bStartWithMinY == true) {
	         	
	         	for(int x = iMaxTileX; x >= iMinTileX; x--) {
		    		 for(int y = iMinTileY; y <= iMaxTileY; y++) {		
		    			 listTiles.add(new RTMTileObject(m_iLayerLevel, x, y));
		    		 }
		    	 }	
	         }
	         else if(bStartWithMinX == true && bStartWithMinY == false) {
	         	
	         	for(int x = iMinTileX; x <= iMaxTileX; x++) {
		    		 for(int y = iMaxTileY; y >= iMinTileY; y--) {		
		    			 listTiles.add(new RTMTileObject(m_iLayerLevel, x, y));
		    		 }
		    	 }	
	         }
	         else {
	        	for(int x = iMaxTileX; x >= iMinTileX; x--) {
		    		 for(int y = iMaxTileY; y >= iMinTileY; y--) {		
		    			 listTiles.add(new RTMTileObject(m_iLayerLevel, x, y));
		    		 }
		    	 }	 
	         }
	     }
        
        if(bNoNeedForStep3 == false) {
		
        	// Step 3. 
		// take the middle point of the points and switch to the subsequent method recursively, 
		// depending if for both point combinations again several tiles are returned ... 	
		
        
			Point ptrMiddlePoint = new Point();
			
			// Midpoint taken linearly in degrees, not along the geodesic.
			ptrMiddlePoint.lat = ptrPoint1.lat + (ptrPoint2.lat - ptrPoint1.lat)/2.0;
			ptrMiddlePoint.lon = ptrPoint1.lon + (ptrPoint2.lon - ptrPoint1.lon)/2.0;
			
			// A segment through a tile corner never halves into one column or row; once the
			// midpoint rounds to an end point, only the tiles of the two ends are left.
			if((ptrMiddlePoint.lat == ptrPoint1.lat && ptrMiddlePoint.lon == ptrPoint1.lon) ||
			   (ptrMiddlePoint.lat == ptrPoint2.lat && ptrMiddlePoint.lon == ptrPoint2.lon)) {
				listTiles.add(new RTMTileObject(m_iLayerLevel, iTileXStartPoint, iTileYStartPoint));
				listTiles.add(new RTMTileObject(m_iLayerLevel, getTileXFromLongitude(ptrPoint2), getTileYFromLatitude(ptrPoint2)));
				return listTiles;
			}
		
			// for the first half ...
			List<RTMTileObject> listTilesBetweenPoints = null;
			listTilesBetweenPoints = getTilesForPoints(ptrPoint1, ptrMiddlePoint);
			
			if(listTilesBetweenPoints != null) {
				 for(RTMTileObject ptrTile: listTilesBetweenPoints) {
					 if(getIsTilePartOfTileList(ptrTile, listTiles) == false) {
						 listTiles.add(ptrTile);
					 }						
				 }
			}
			
			// for the second half ...
			listTilesBetweenPoints = getTilesForPoints(ptrMiddlePoint, ptrPoint2);
			if(listTilesBetweenPoints != null) {
				 for(RTMTileObject ptrTile: listTilesBetweenPoints) {
					 if(getIsTilePartOfTileList(ptrTile, listTiles) == false) {
						 listTiles.add(ptrTile);
					 }						
				 }
			}
        }
		return listTiles;
		
	}
	
		
	private boolean getIsTilePartOfTileList(RTMTileObject ptrTile, List<RTMTileObject> listTiles) {

		if(listTiles == null)
			return false;
		else if(listTiles.size() > 0) {	
			for(RTMTileObject ptrTileInList: listTiles) {
				if(getIsTileTheSame(ptrTile, ptrTileInList) == true)
					return true;
			}
			return false;
		}
		else
			return false;
		
	}

	/**
	 * Two nulls pass the first check and then reach the field access.
	 */
	private boolean getIsTileTheSame(RTMTileObject ptrTile1, RTMTileObject ptrTile2) {
		
		if((ptrTile1 == null && ptrTile2 != null) || (ptrTile1 != null && ptrTile2 == null))
			return false;
		
		if(ptrTile1.getTileX() == ptrTile2.getTileX() && ptrTile1.getTileY() == ptrTile2.getTileY() && ptrTile1.getLayerLevel() == ptrTile2.getLayerLevel())
			return true;
		else
			return false;
		
	}
	
}
