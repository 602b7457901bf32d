/*
 * Names the kinds of map data containers and maps each one to a table name and to a display label
 * through two matching if-chains.
 */
package com.nokia.realtimemap.common;

public enum RTMContainerType
{
	INVALID,
	POLYLINE,
	SPEEDLIMIT,
	PERMANENT_LINK_ID,
	ROAD_NETWORK_INFORMATION;
	
	/**
	 * Returns null for INVALID and for a null argument, since no branch matches them; a new
	 * constant needs a branch here and another in convertToString.
	 */
	public static String getTableNameForContainerType(RTMContainerType eType)
	{
		String strTableName = null;
		
		if (eType == POLYLINE)
		{
			strTableName = "RTM_BIN_POLY";
		}
		else if (eType == SPEEDLIMIT)
		{
			strTableName = "RTM_BIN_SPEED";
		}
		else if (eType == PERMANENT_LINK_ID)
		{
			strTableName = "RTM_BIN_PVID";
		}
		else if (eType == ROAD_NETWORK_INFORMATION)
		{
			strTableName = "RTM_BIN_RNI";
		}
		
		return strTableName;
	}
	public static String convertToString(RTMContainerType eType)
	{
		String strTableName = null;
		
		if (eType == POLYLINE)
		{
			strTableName = "Polyline";
		}
		else if (eType == SPEEDLIMIT)
		{
			strTableName = "Speedlimit";
		}
		else if (eType == PERMANENT_LINK_ID)
		{
			strTableName = "Permanent Link ID";
		}
		else if (eType == ROAD_NETWORK_INFORMATION)
		{
			strTableName = "Road Network Information";
		}
		
		return strTableName;
	}
}
