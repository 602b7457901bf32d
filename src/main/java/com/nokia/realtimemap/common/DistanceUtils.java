package com.nokia.realtimemap.common;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class DistanceUtils
{
	
	/* Function getGeographicDistanceInMeterWGS( double dLat1, double dLon1, double dLat2, double dLon2 )
	 * 
	 * Calculates the geographic distance in meters between two points given by their geographic coordinates in WGS84
	 *       dLat1, dLon1     Latitude, Longitude of point A
	 *       dLat2, dLon2     Latitude, Longitude of point B
	 *       
	 * return double d value is the geographic distance in meters between point A (dLat1, dLon1) and point B (dLat2, dLon2)
	 */
		public static double getGeographicDistanceInMeterWGS( double dLat1, double dLon1, double dLat2, double dLon2 )
		{
			// Inputs are in degrees; the result is a flat local estimate, so accuracy falls as the
			// two points move further apart.
			double k1, k2, dLatM;
			double dDeltaLat, dDeltaLon;
			double dDistance;

			//compute the deltas on latitude and longitude
			dDeltaLat = dLat2 - dLat1;
			// No wrap is applied to the longitude delta, so points either side of the 180 meridian
			// give a delta near 360 degrees and a very large distance.
			dDeltaLon = dLon2 - dLon1;

			//both coordinates are same? return zero
			if( dDeltaLat == 0.0 && dDeltaLon == 0.0 )
				return 0.0;
					
			//calculate the relation of an earth radius in km depending on averaged latitude in mercator projection
			dLatM = ( dLat1 * Math.PI / 180.0 + dLat2 * Math.PI / 180.0 ) / 2.0;
			// k1 and k2 are kilometers per degree of latitude and longitude at the mean latitude,
			// e.g. at the equator k1 is about 110.57 and k2 about 111.32.
			k1 = 111.13209 - 0.56605 * Math.cos( 2.0 * dLatM ) + 0.0012 * Math.cos( 4.0 * dLatM );
			k2 = 111.41513 * Math.cos( dLatM ) - 0.09455 * Math.cos( 3.0 * dLatM ) + 0.00012 * Math.cos( 5.0 * dLatM ); 

			//estimated distance in kilometers
			dDistance = Math.sqrt( Math.pow(k1 * dDeltaLat, 2.0) + Math.pow(k2 * dDeltaLon, 2.0) );

			//return the distance in meter
			return dDistance * 1000.0;
		}
		
		/**
		 * Equirectangular estimate with one degree taken as about 111.32 km; longitude is scaled
		 * only by the cosine of the first latitude, so the result can differ slightly when the
		 * points are swapped.
		 */
		public static double getKartesianDistanceInMeter(double lat1, double lon1, double lat2, double lon2) {

			double gridSizeXReduction = Math.abs(Math.cos(lat1 * Math.PI/180));

			// Example: a pure one degree latitude step gives 1.113238715696961 * 100000 = about
			// 111324 meters.
			return Math.sqrt( (lon2 - lon1) * (lon2 - lon1) *
					gridSizeXReduction * gridSizeXReduction + (lat2 - lat1) * (lat2 - lat1)) *
					1.113238715696961 * 100000.0;

		}

		//This function computes the distance using the ellipsoid arc
		public static double getGeodesicDistanceInMeterWGS( double dLat1, double dLong1, double dLat2, double dLong2 )
		{
			//ellipsoidparameter
			double dEarthMajorAxis = 6378137;
			// WGS84 semi-axes in meters; dEccentricity below is the squared first eccentricity, 2f
			// - f^2.
			double dMinorAxis = 6356752.3142;

			//Eckpunkt-Daten
			//long1,2 = Längengrade, lat1,2 = Breitengrade

			//Return-Wert
			double dRet;

			//abgespeichte Zwischenrechnungen
			double dFlattening, dEccentricity, dBetaX1, dBetaX2;

			//Hilfsvariablen
	 		double dX, dY, dZ, dCos;

			//Berechnung der Ellipsoid - Daten
			dFlattening = ( dEarthMajorAxis - dMinorAxis ) / dEarthMajorAxis;
			dEccentricity = 2.0 * dFlattening - dFlattening * dFlattening;


			//wandle Grad in Bogenmaß
			dLat1 = dLat1 * 2.0 * Math.PI / 360.0;
			// The parameters are overwritten in place, so from here on they hold radians.
			dLong1 = dLong1 * 2.0 * Math.PI / 360.0;
			dLat2 = dLat2 * 2.0 * Math.PI / 360.0;
			dLong2 = dLong2 * 2.0 * Math.PI / 360.0;

			//Berechnung des Radiuszeigers X der Ellipse für Breite 1 
			dBetaX1 = dEarthMajorAxis / sqrt( 1.0 - dEccentricity * sin( dLat1 ) * sin( dLat1 ) );

			// Umwandlung Ellipsoidkoordinate in X-Y-Z-System (kartiesisch)
			dCos = cos( dLat1 );
			// Geodetic to earth-centered cartesian conversion, with dBetaX1 as the prime vertical
			// radius at latitude 1.
			dX = dBetaX1 * dCos * cos( dLong1 );
			dY = dBetaX1 * dCos * sin( dLong1 );
			dZ = dBetaX1 * ( 1.0 - dEccentricity ) * sin( dLat1 );

			// Ermittlung X-Y-Z der Länge und Breite Punkt 2
			dBetaX2 = dEarthMajorAxis / sqrt( 1.0 - dEccentricity * sin( dLat2 )  * sin( dLat2 ) );
			dCos = cos( dLat2 );
			// Subtracting point 2 leaves the chord vector, so the result is the straight-line
			// distance through the ellipsoid, slightly below the surface arc for far-apart points.
			dX -= dBetaX2 * dCos * cos( dLong2 );
			dY -= dBetaX2 * dCos * sin( dLong2 );
			dZ -= dBetaX2 * ( 1.0 - dEccentricity ) * sin( dLat2 );

			// Umwandlung X-Y-Z in Meter
			dRet = sqrt( dX * dX + dY * dY + dZ * dZ );
			return dRet;
		}

		/**
		* Calculates the mid-point between 2 points on a sphere knowing the lat/long of each point.
		*
		* @param lat1
		* @param lon1
		* @param lat2
		* @param lon2
		* @return array[lat3,lng3]
		*/
		public static double[] calcMidPoint(double lat1, double lon1, double lat2, double lon2)
		{
		  // Result layout is [latitude, longitude] in degrees; the longitude is not normalized and
		  // can fall outside -180..180.
		  double[] midPoint = new double[2];
		 	 
		  double dLon = Math.toRadians(lon2 - lon1);

		  // dLon was taken from the degree values before this conversion, so the order of these
		  // lines matters.
		  lat1 = Math.toRadians(lat1);
		  lat2 = Math.toRadians(lat2);
		  lon1 = Math.toRadians(lon1);
		 
		  double Bx = Math.cos(lat2) * Math.cos(dLon);
		  double By = Math.cos(lat2) * Math.sin(dLon);
		  double lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt((Math.cos(lat1) + Bx) * (Math.cos(lat1) + Bx) + By * By));
		  double lon3 = lon1 + Math.atan2(By, Math.cos(lat1) + Bx);
		  
		  midPoint[0] = Math.toDegrees(lat3);
		  midPoint[1] = Math.toDegrees(lon3);
		  
		  return midPoint;
		}

}
