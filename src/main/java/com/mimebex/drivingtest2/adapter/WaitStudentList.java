/*
 * Holds number, name and arg for one waiting student, and StudentAdapter reads the fields
 * directly.
 */
package com.mimebex.drivingtest2.adapter;

public class WaitStudentList 
{
	String no, name, arg;
	
	public WaitStudentList(String _no, String _name, String _arg)
	{
		no = _no;
		name = _name;
		arg = _arg;
	}
	
	public String GetNo()
	{
		return no;
	}
}
