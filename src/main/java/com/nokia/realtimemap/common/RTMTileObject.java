package com.nokia.realtimemap.common;

/**
 * One grid tile at a given level, with its lower-left and upper-right corners in degrees.
 */
public class RTMTileObject {
	
	private int m_iTileX;
	private int m_iTileY;
	private int m_iLayerLevel;
	
	private	Point m_ptrLowerLeftCoordinate;
	private Point m_ptrUpperRightCoordinate;

	public RTMTileObject(int iLayerLevel, int iTileX, int iTileY) {
		
		m_iTileX = iTileX;
		m_iTileY = iTileY;
		m_iLayerLevel = iLayerLevel;
		
		m_ptrLowerLeftCoordinate = new Point();
		// Corners follow from the same grid as RTMLayer: 2^n rows over 180 degrees and 2^(n+1)
		// columns over 360; e.g. level 1, tile (1,0) spans lon -90..0 and lat -90..0.
		m_ptrLowerLeftCoordinate.lat = m_iTileY/Math.pow(2.0, m_iLayerLevel) * 180.0 - 90;
		m_ptrLowerLeftCoordinate.lon = m_iTileX/Math.pow(2.0, iLayerLevel + 1) * 360.0 - 180;
		
		m_ptrUpperRightCoordinate = new Point();
		m_ptrUpperRightCoordinate.lat = (m_iTileY + 1)/Math.pow(2.0, m_iLayerLevel) *180.0 - 90;
		m_ptrUpperRightCoordinate.lon = (m_iTileX + 1)/Math.pow(2.0, iLayerLevel + 1) * 360.0 - 180;

	}
	
	public int getTileX() {
		return m_iTileX;
	}
	
	public int getTileY() {
		return m_iTileY;
	}
	
	public int getLayerLevel() {
		return m_iLayerLevel;
	}
	
	public Point getLowerLeftCoordinate() {
		return m_ptrLowerLeftCoordinate;
	}
	
	public Point getUpperRightCoordinate() {
		return m_ptrUpperRightCoordinate;
	}
	
	public double getMaximumLongitudeOfTile() {
		return m_ptrUpperRightCoordinate.lon;
	}
	
	public double getMinimumLongitudeOfTile() {
		return m_ptrLowerLeftCoordinate.lon;
	}
	
	public double getMaximumLatitudeOfTile() {
		return m_ptrUpperRightCoordinate.lat;
	}
	
	public double getMinimumLatitudeOfTile() {
		return m_ptrLowerLeftCoordinate.lat;
	}
	
	/**
	 * Lower and left borders are inclusive, upper and right exclusive, so a point on a shared
	 * border belongs to only one tile.
	 */
	public boolean getIsPointInTile(Point ptrPointToCheck) {
		
		if( ( getMinimumLatitudeOfTile()<= ptrPointToCheck.lat) && (getMaximumLatitudeOfTile() > ptrPointToCheck.lat) &&
		    ( getMinimumLongitudeOfTile() <= ptrPointToCheck.lon) && (getMaximumLongitudeOfTile() > ptrPointToCheck.lon)) {
			return true;
		}
		else {
			return false;
		}
			
	}
	
	/**
	 * Returns the point where the segment from start to dest leaves this tile, or null if either
	 * is null, start is outside, or dest is inside. Height values come from the start point.
	 */
	public Point getIntersectionPoint(Point ptrStartPoint, Point ptrDestPoint) {
	
	  if(ptrStartPoint == null || ptrDestPoint == null)
		return null;
	
      // check assumption, that ptrStartPoint is in tile area, but ptrDestPoint not
	  if(getIsPointInTile(ptrStartPoint) == false) {
		 return null;
	  }
	  else if(getIsPointInTile(ptrDestPoint) == true) {
		 return null;
	  }
	  
      // check if link point direction is a vertical upwards or downwards line
      if(ptrStartPoint.lon == ptrDestPoint.lon) {
        // in this case on of the y intersection points could apply 
        if(ptrStartPoint.lat > ptrDestPoint.lat) { // link heads downwards
          // last point on lower line
          Point ptrLowerPoint = new Point();
          ptrLowerPoint.lat = getMinimumLatitudeOfTile();
          ptrLowerPoint.lon = ptrStartPoint.lon;
          
          ptrLowerPoint.zCoord = ptrStartPoint.zCoord;
          ptrLowerPoint.zLevel = ptrStartPoint.zLevel;
          
          return ptrLowerPoint;
        }
        else if(ptrStartPoint.lat < ptrDestPoint.lat) { // link heads upwards
          Point ptrUpperPoint = new Point();
          ptrUpperPoint.lat = getMaximumLatitudeOfTile();
          ptrUpperPoint.lon = ptrStartPoint.lon;
          
          ptrUpperPoint.zCoord = ptrStartPoint.zCoord;
          ptrUpperPoint.zLevel = ptrStartPoint.zLevel;
          
          return ptrUpperPoint;
        }
      }
      // check if link point direction is a straight right or left horizontal line
      if(ptrStartPoint.lat == ptrDestPoint.lat) {
        // in this case on of the x intersection points could apply 
        if(ptrStartPoint.lon > ptrDestPoint.lon) { // link heads leftwards
          // last point on left line
          Point ptrLeftPoint = new Point();
          ptrLeftPoint.lat = ptrStartPoint.lat;
          ptrLeftPoint.lon = getMinimumLongitudeOfTile();
          
          ptrLeftPoint.zCoord = ptrStartPoint.zCoord;
          ptrLeftPoint.zLevel = ptrStartPoint.zLevel;
          
          return ptrLeftPoint;
        }
        else if(ptrStartPoint.lon < ptrDestPoint.lon) { // link heads rightwards
          // last point on right line
          Point ptrRightPoint = new Point();
          ptrRightPoint.lat = ptrStartPoint.lat;
          ptrRightPoint.lon = getMaximumLongitudeOfTile();
          
          ptrRightPoint.zCoord = ptrStartPoint.zCoord;
          ptrRightPoint.zLevel = ptrStartPoint.zLevel;
          
          return ptrRightPoint;
        }
      }
      
      // at this point it is clear that link contains other directions than just pure vertical or horizontal
      
      double dDeltaLon = ptrDestPoint.lon - ptrStartPoint.lon;
      double dDeltaLat = ptrDestPoint.lat - ptrStartPoint.lat; 
      
      double dYS = 0.0;
      double dXS = 0.0; 
      
      double dIntersectionLat = 0;
      double dIntersectionLon = 0;
      
      // The following methods may also result to valid intersection points, 
      // if one of the point values will be directly equal to a border value --> additional tiny check
      
      // ----------- upper y crossing line
      if(dDeltaLat > 0.0) { // link heads upwards
          // Border crossing by similar triangles: e.g. from (lat 10, lon 10) to (lat 50, lon 30)
          // with top border at 45, dYS is 35 and dXS 35 * 20/40 = 17.5, giving lon 27.5.
          dYS = getMaximumLatitudeOfTile() - ptrStartPoint.lat; 
          dXS = (dDeltaLon/dDeltaLat) * dYS;
          dIntersectionLon = dXS + ptrStartPoint.lon;
          
          // Upper bound is exclusive, so an exit exactly through a right-hand corner fails here
          // and falls to the right-border test.
          if(dIntersectionLon >= getMinimumLongitudeOfTile() && dIntersectionLon < getMaximumLongitudeOfTile()) {
        	Point ptrUpperLat = new Point();
            ptrUpperLat.lat = getMaximumLatitudeOfTile();
            ptrUpperLat.lon = dIntersectionLon;
            
            ptrUpperLat.zCoord = ptrStartPoint.zCoord;
            ptrUpperLat.zLevel = ptrStartPoint.zLevel;
            
            return ptrUpperLat; 
          }      
        }
          
      //----------- lower y crossing line
      if(dDeltaLat < 0.0) { // link heads downwards
            
            dYS = getMinimumLatitudeOfTile() - ptrStartPoint.lat; 
            dXS = (dDeltaLon/dDeltaLat) * dYS;
            dIntersectionLon = dXS + ptrStartPoint.lon;
            
            if(dIntersectionLon >= getMinimumLongitudeOfTile() && dIntersectionLon < getMaximumLongitudeOfTile()) {
            	Point ptrLowerLat = new Point();
                ptrLowerLat.lat = getMinimumLatitudeOfTile();
                ptrLowerLat.lon = dIntersectionLon;
                
                ptrLowerLat.zCoord = ptrStartPoint.zCoord;
                ptrLowerLat.zLevel = ptrStartPoint.zLevel;
                
            	return ptrLowerLat;
            }
      }
          
          //----------- right crossing line
          if(dDeltaLon > 0.0) { // link heads rightwards
            dXS = getMaximumLongitudeOfTile() - ptrStartPoint.lon; 
            dYS = (dDeltaLat/dDeltaLon) * dXS;
            dIntersectionLat = dYS + ptrStartPoint.lat;
            
            if(dIntersectionLat >= getMinimumLatitudeOfTile() && dIntersectionLat < getMaximumLatitudeOfTile()) {
              Point ptrRightLon = new Point();
              ptrRightLon.lat = dIntersectionLat;
              ptrRightLon.lon = getMaximumLongitudeOfTile();
              
              ptrRightLon.zCoord = ptrStartPoint.zCoord;
              ptrRightLon.zLevel = ptrStartPoint.zLevel;
              
              return ptrRightLon;
            }
          }
          
          //----------- left crossing line
          if(dDeltaLon < 0.0) { // link heads leftwards
            dXS = getMinimumLongitudeOfTile() - ptrStartPoint.lon; 
            dYS = (dDeltaLat/dDeltaLon) * dXS;
            dIntersectionLat = dYS + ptrStartPoint.lat;
            
            if(dIntersectionLat >= getMinimumLatitudeOfTile() && dIntersectionLat < getMaximumLatitudeOfTile()) {
              Point ptrLeftLon = new Point();
              ptrLeftLon.lat = dIntersectionLat;
              ptrLeftLon.lon = getMinimumLongitudeOfTile();
              
              ptrLeftLon.zCoord = ptrStartPoint.zCoord;
              ptrLeftLon.zLevel = ptrStartPoint.zLevel;
              
              return ptrLeftLon;
            }
          }
          
          //----------- right upper crossing line
          if(dIntersectionLat == getMaximumLatitudeOfTile() && dIntersectionLon == getMaximumLongitudeOfTile()) {
                  Point ptrResultPoint = new Point();
                  ptrResultPoint.lat = getMaximumLatitudeOfTile();
                  ptrResultPoint.lon = getMaximumLongitudeOfTile();
                  
                  ptrResultPoint.zCoord = ptrStartPoint.zCoord;
                  ptrResultPoint.zLevel = ptrStartPoint.zLevel;
                  
                  return ptrResultPoint;
          }  
       
          // No crossing point could be found!
		return null;
   }

	
}
