package com.navteq.rdf_psf_lite.map_object;

/**
 * Stand-in for the host viewer: a polygon to draw, as flat lat, lon, z triples.
 */
public class MapDisplayObjectPolygon
{
	public double[] latLonZ;
	public String name;

	public MapDisplayObjectPolygon(double[] latLonZ, String name)
	{
		this.latLonZ = latLonZ;
		this.name = name;
	}
}
