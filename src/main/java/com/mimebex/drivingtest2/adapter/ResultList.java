/*
 * A plain holder of five display strings for one result row, read directly by ResultAdapter in the
 * same package.
 */
package com.mimebex.drivingtest2.adapter;

public class ResultList 
{
	String time, crossName, hakmok, jumsu, reason;
	
	public ResultList(String _time, String _crossname, String _hakmok, String _jumsu, String _reason)
	{
		time = _time;
		crossName = _crossname;
		hakmok = _hakmok;
		jumsu = _jumsu;
		reason = _reason;
	}
}
