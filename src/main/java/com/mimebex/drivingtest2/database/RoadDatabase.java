/*
 * Plain data holder with public fields, mostly named like columns of the road table; it has no
 * behaviour of its own.
 */
package com.mimebex.drivingtest2.database;

public class RoadDatabase {
	public int nID;
	public String name;
	public String course;
	public String title;
	public String detailTime;
	public String content;
	public String gps;
	public String gps1;
	public boolean jinip;
	public String speed;
	public String gamjeom_enable;
	public String encoder;
	public String area;
}
