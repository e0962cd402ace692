/*
 * Holds one deduction row: score text, a description and a timestamp string that
 * GamjeomListAdapter parses with the yyyy-MM-dd HH:mm:ss pattern.
 */
package com.mimebex.drivingtest2.adapter;

public class GamjeomList 
{
	String Jumsu, Content, Sec;
	
	public GamjeomList(String _jumsu, String _content, String _sec)
	{
		Jumsu = _jumsu;
		Content = _content;
		Sec = _sec;
	}
	
	public String GetSec()
	{
		return Sec;
	}
	
	public String GetContent()
	{
		return Content;
	}
}
