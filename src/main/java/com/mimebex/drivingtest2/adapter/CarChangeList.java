/*
 * Holds a car number and a type code, which CarChangeAdapter reads directly from the
 * package-private fields.
 */
package com.mimebex.drivingtest2.adapter;

public class CarChangeList 
{
	String no, Type;
	
	public CarChangeList(String _no, String _type)
	{
		no = _no;
		Type = _type;		
	}
	
	public String GetCarNo()
	{
		return no;
	}
}
