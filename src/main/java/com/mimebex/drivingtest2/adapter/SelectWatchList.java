/*
 * Holds the number, jumin and name for one row. Only the number has a getter, and the adapter
 * reads the rest directly.
 */
package com.mimebex.drivingtest2.adapter;

public class SelectWatchList 
{
	String no, jumin, name;
	
	public SelectWatchList(String _no, String _jumin, String _name)
	{
		no = _no;
		jumin = _jumin;
		name = _name;		
	}
	
	public String getNo()
	{
		return no;
	}
}
