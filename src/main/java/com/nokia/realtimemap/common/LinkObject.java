/*
 * Holds one road link that JAXB binds to and from XML: its identifiers, road class, access and
 * road flags, direction, speed limits, tile position and shape points. Shape points go in through
 * setConvertedPoints, which also records the points with the smallest and largest longitude and
 * latitude. The four extreme getters therefore return null until that setter has been called with
 * a non-empty list. clone copies every field except latLonZ and calls clone on the points and
 * speed-limit objects. The Point objects themselves are shared, so the copied extremes still refer
 * to points held in the clone's list.
 */
package com.nokia.realtimemap.common;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Link")
public class LinkObject
{
	/**
	 * Codes meant for the direction field; nothing in this class reads them.
	 */
	static public int DIRECTION_OPEN_BOTH = 0;
	static public int DIRECTION_OPEN_FROM_REF_NODE = 1;
	static public int DIRECTION_OPEN_TO_REF_NODE = 2;
	static public int DIRECTION_CLOSED_BOTH = 3;
	
	/**
	 * Codes meant for functionalClass: 0 for undefined, then 1 to 8, where the values above 5 are
	 * FC5 variants.
	 */
	static public int FC_UNDEFINED = 0;
	static public int FC1 = 1;
	static public int FC2 = 2;
	static public int FC3 = 3;
	static public int FC4 = 4;
	static public int FC5 = 5;
	static public int FC5_CARS_BUT_NO_THROUGH_TRAFFIC = 6;
	static public int FC5_NO_CARS_BUT_EMERGENCY_ONLY = 7;
	static public int FC5_PED_ONLY = 8;
	
	
	//The next four objects hold the extreme points of the link's shape
	private Point m_ptrMinimumLongitudeObject = null;
	private Point m_ptrMaximumLongitudeObject = null;
	private Point m_ptrMinimumLatitudeObject = null;
	private Point m_ptrMaximumLatitudeObject = null;
	
	@XmlElement(name="ISO_COUNTRY_CODE")
	public String iso_country_code;
	@XmlElement(name="LinkPVID")
	public Long linkPVID;
	@XmlElement(name="RefNodePVID")
	public Long refNodePVID;
	@XmlElement(name="NonRefNodePVID")
	public Long nonRefNodePVID;
	/**
	 * JAXB binds this field although it is private because it is annotated; the constructor starts
	 * it as an empty Points.
	 */
	@XmlElement(name="Points")
	private Points points;
	
	/**
	 * The Integer and Boolean wrappers stay null when their attribute is absent, unlike the
	 * primitive fields further down.
	 */
	@XmlAttribute(name="FunctionalClass", required=true)
	public Integer functionalClass;
	@XmlAttribute(name="RailFerryLink", required=false)
	public Boolean m_bRailFerry;
	@XmlAttribute(name="BoatFerryLink", required=false)
	public Boolean m_bBoatFerry;

	@XmlAttribute(name="Bridge", required=false)
	public Boolean m_bBridge;
	@XmlAttribute(name="Tunnel", required=false)
	public Boolean m_bTunnel;

	
	@XmlAttribute(name="Automobiles", required=false)
	public Boolean automobiles;
	@XmlAttribute(name="Buses", required=false)
	public Boolean buses;
	@XmlAttribute(name="Taxis", required=false)
	public Boolean taxis;
	@XmlAttribute(name="CarPools", required=false)
	public Boolean carPools;
	@XmlAttribute(name="Pedestrian", required=false)
	public Boolean pedestrian;
	@XmlAttribute(name="Trucks", required=false)
	public Boolean trucks;
	@XmlAttribute(name="Deliveries", required=false)
	public Boolean deliveries;
	@XmlAttribute(name="Emergency", required=false)
	public Boolean emergency;
	/**
	 * Bound to the XML attribute NoThroughTraffic, so true here means the XML marks the link as
	 * having no through traffic.
	 */
	@XmlAttribute(name="NoThroughTraffic", required=false)
	public Boolean throughTraffic;
	@XmlAttribute(name="MotorCycles", required=false)
	public Boolean motorcycles;
	@XmlAttribute(name="Direction")
	public Integer direction;
	@XmlElement(name="SpeedLimit", required=false)
	public SpeedLimit speedLimit;
	/**
	 * A primitive int, so a missing SpeedCategory element leaves 0.
	 */
	@XmlElement(name="SpeedCategory", required=false)
	public int speedCategory;
	@XmlElement(name="ConditionalSpeedLimits", required=false)
	public ConditionalSpeedLimits condionalSpeedLimits;
	@XmlElement(name="VariableSpeedLimits", required=false)
	public VariableSpeedLimits variableSpeedLimits;
	
	/**
	 * The primitive tile and road-flag fields default to 0 or false when their attribute is
	 * missing, so absence can't be told apart from an explicit 0 or false.
	 */
	@XmlAttribute(name="TileX", required=false)
	public int iTileX;
	@XmlAttribute(name="TileY", required=false)
	public int iTileY;
	@XmlAttribute(name="ControlledAccess", required=false)
	public boolean m_bControlledAccess;
	@XmlAttribute(name="MultiDigitized", required=false)
	public boolean m_bMultiDigitized;
	@XmlAttribute(name="Tollway", required=false)
	public boolean m_bTollway;
    
    /**
     * Not annotated; set to 0 by the constructor and copied by clone.
     */
    public int m_iTiledLinkSeq;
    
    /**
     * Set only through setLatLonZ, and clone does not copy it, so a clone's value is null.
     */
    private double[] latLonZ;

	public LinkObject()
	{
		m_iTiledLinkSeq = 0;
		this.points = new Points();
	}
	
	/**
	 * Extremes and boxed fields are copied by reference, so the clone's extremes are the same
	 * Point objects that Points.clone places in the new list.
	 */
	@Override
	public LinkObject clone()
	{
		LinkObject ptrClone = new LinkObject();
		
		ptrClone.m_ptrMinimumLongitudeObject = m_ptrMinimumLongitudeObject;
		ptrClone.m_ptrMaximumLongitudeObject = m_ptrMaximumLongitudeObject;
		ptrClone.m_ptrMinimumLatitudeObject  = m_ptrMinimumLatitudeObject;
		ptrClone.m_ptrMaximumLatitudeObject  = m_ptrMaximumLatitudeObject;
		ptrClone.iso_country_code  = iso_country_code;
		ptrClone.linkPVID = linkPVID;

		ptrClone.m_iTiledLinkSeq = m_iTiledLinkSeq;

		ptrClone.refNodePVID = refNodePVID;
		ptrClone.nonRefNodePVID = nonRefNodePVID;
		// When points is null, the clone keeps the empty Points its own constructor made instead
		// of null.
		if (points != null)
		{
			ptrClone.points = points.clone();
		}
		ptrClone.functionalClass = functionalClass;
		ptrClone.m_bRailFerry = m_bRailFerry;
		ptrClone.m_bBoatFerry = m_bBoatFerry;	
		ptrClone.m_bBridge    = m_bBridge;
		ptrClone.m_bTunnel    = m_bTunnel;
		
		
		ptrClone.automobiles = automobiles;
		ptrClone.buses = buses;
		ptrClone.taxis = taxis;
		ptrClone.carPools = carPools;
		ptrClone.pedestrian = pedestrian;
		ptrClone.trucks = trucks;
		ptrClone.deliveries = deliveries;
		ptrClone.emergency  = emergency;
		ptrClone.throughTraffic = throughTraffic;
		ptrClone.motorcycles = motorcycles;
		ptrClone.direction = direction;
		// Each nested speed object is cloned only when present; otherwise the clone's field stays
		// null.
		if (speedLimit != null)
		{
			ptrClone.speedLimit = speedLimit.clone();
		}
		ptrClone.speedCategory = speedCategory;
		
		if (condionalSpeedLimits != null)
		{
			ptrClone.condionalSpeedLimits = condionalSpeedLimits.clone();
		}
		
		if (variableSpeedLimits != null)
		{
			ptrClone.variableSpeedLimits = variableSpeedLimits.clone();
		}

		ptrClone.iTileX    = iTileX;
		ptrClone.iTileY    = iTileY;
		
		ptrClone.m_bControlledAccess = m_bControlledAccess;
		ptrClone.m_bMultiDigitized = m_bMultiDigitized;
		ptrClone.m_bTollway        = m_bTollway;
		
		return ptrClone;
	}
	
	/**
	 * Stores the list by reference, then scans it once to find the extreme points; an empty list
	 * runs no loop and leaves the extremes as they were.
	 */
	public void setConvertedPoints(Points ptrPoints)
	{
		this.points = ptrPoints;
		// A null list clears all four extremes, so the getters return null.
		if (ptrPoints == null)
		{
			this.m_ptrMinimumLongitudeObject = null;
			this.m_ptrMaximumLongitudeObject = null;
			this.m_ptrMinimumLatitudeObject = null;
			this.m_ptrMaximumLatitudeObject = null;
			return;
		}
		
		for (Point ptrPoint: ptrPoints.points)
		{
			// While no extreme is set, the first point seeds all four and the loop moves on to the
			// next point.
			if (m_ptrMinimumLongitudeObject == null &&
				m_ptrMaximumLongitudeObject == null &&
				m_ptrMinimumLatitudeObject == null &&
				m_ptrMaximumLatitudeObject == null)
			{
				m_ptrMinimumLongitudeObject = ptrPoint;
				m_ptrMaximumLongitudeObject = ptrPoint;
				m_ptrMinimumLatitudeObject = ptrPoint;
				m_ptrMaximumLatitudeObject = ptrPoint;
				continue;
			}
			else	
			{
				// Comparisons are strict, so ties keep the earlier point: for (lat 1, lon 5), (lat
				// 3, lon 2), (lat 2, lon 5), the max longitude stays the first point, the min
				// longitude becomes the second, the min latitude stays the first and the max
				// latitude becomes the second.
				if (ptrPoint.lon < m_ptrMinimumLongitudeObject.lon)
				{
					m_ptrMinimumLongitudeObject = ptrPoint;
				}

				
				if (ptrPoint.lon > m_ptrMaximumLongitudeObject.lon)
				{
					m_ptrMaximumLongitudeObject = ptrPoint;
				}
				
				
				if (ptrPoint.lat < m_ptrMinimumLatitudeObject.lat)
				{
					m_ptrMinimumLatitudeObject = ptrPoint;
				}
					
				
				if (ptrPoint.lat > m_ptrMaximumLatitudeObject.lat)
				{
					m_ptrMaximumLatitudeObject = ptrPoint;
				}
				
			}
		}
		
	}
	
	public Points getConvertedPoints()
	{
		return points;
	}
	
	/**
	 * Returns the stored Point itself, not a copy, so changes to it show up in the points list.
	 */
	public Point getMinimumLongitude()
	{
		return m_ptrMinimumLongitudeObject;
	}
	
	public Point getMaximumLongitude()
	{
		return m_ptrMaximumLongitudeObject;
	}
	
	public Point getMinimumLatitude()
	{
		return m_ptrMinimumLatitudeObject;
	}
	
	public Point getMaximumLatitude()
	{	
		return m_ptrMaximumLatitudeObject;
	}
	
	//Set the latLonZ array
    public void setLatLonZ(double[] latLonZ) {
        // Keeps the caller's array reference as given.
        this.latLonZ = latLonZ;
    }    
    public double[] getLatLonZ() {
        return this.latLonZ;
    }

}
