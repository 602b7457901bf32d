/*
 * Declares an empty public class with no fields or methods.
 */
package com.nokia.realtimemap.client;

public class RTMSpecTileParser {

	
}
