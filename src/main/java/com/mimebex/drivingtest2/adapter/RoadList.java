/*
 * Holds one road setup record as twelve strings, stored without any checks. SetRoadAdapter shows
 * each field as is.
 */
package com.mimebex.drivingtest2.adapter;

public class RoadList 
{
	/**
	 * The constructor assigns the fields in this declaration order, one parameter per field.
	 */
	String road_group, course, title, detailTime, content, gps, gps1, name, speed, gamjeom_enable, encoder, area;
	
	public RoadList(String _road_group, String _course, String _title, String _detailTime, String _content,
					String _gps, String _gps1, String _name, String _speed, String _gamjeom_enable, String _encoder, String _area)
	{
		road_group = _road_group; course = _course; title = _title; detailTime = _detailTime; content = _content;
		gps = _gps; gps1 = _gps1; name = _name; speed = _speed; gamjeom_enable = _gamjeom_enable; encoder = _encoder; area = _area;
	}		
}
