/*
 * Holds one car setup record as five strings, stored exactly as given. SetCarAdapter shows every
 * field and uses ID to delete the car.
 */
package com.mimebex.drivingtest2.adapter;

public class CarSetupList 
{
	/**
	 * ID must parse as an int for SetCarAdapter's delete to run.
	 */
	String ID, no, Type, RPM, Encoder;	
	
	public CarSetupList(String _id, String _no, String _type, String _rpm, String _encoder)
	{
		ID = _id;
		no = _no;
		
		Type = _type;
		RPM = _rpm;
		Encoder = _encoder;		
	}
	
	public String GetNo()
	{
		return no;
	}
	
	public String GetType()
	{
		return Type;
	}
	
	public String GetRPM()
	{
		return RPM;
	}
	
	public String GetEncoder()
	{
		return Encoder;
	}	
}
