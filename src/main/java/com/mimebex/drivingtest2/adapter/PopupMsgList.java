/*
 * Holds one pending popup item: the SID looked up in GamjeomHakmok, a remark, and SEC as an
 * epoch-millisecond string.
 */
package com.mimebex.drivingtest2.adapter;

public class PopupMsgList 
{
	String SID, BIGO, SEC;
	
	public PopupMsgList(String _sid, String _bigo, String _sec)
	{
		SID = _sid;
		BIGO = _bigo;
		SEC = _sec;
	}
	
	public String GetSid()
	{
		return SID;
	}
	
	public String GetBigo()
	{
		return BIGO;
	}
}
