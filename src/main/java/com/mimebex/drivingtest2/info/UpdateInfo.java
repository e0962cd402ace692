/*
 * Lazily created singleton that holds a fixed list of strings. GetVerInfo returns the array field
 * itself, not a copy, so an element changed by one caller is seen by every later caller.
 */
package com.mimebex.drivingtest2.info;

public class UpdateInfo {
	private static UpdateInfo updateInfo_instance;

	private String[] sVerInfo = {
			"RPM<150\uc77c\ub54c \uc5d4\uc9c4\uc815\uc9c0",
			"\ub0a0\uc9dc\ub098\uc624\uac8c\uc218\uc815",
			"\uc218\ub3d9\ucde8\uc18c\ubd80\ubd84\uc548\ub098\uc624\uac8c",
			"\uc624\ucc44\uc810\uc544\ub2d0\uc2dcInfo\uc548\ub098\uc624\uac8c",
			"RPM=0\uc77c\ub54c \uc5d4\uc9c4\uc815\uc9c0",
			"\uc624\ud1a0(\uc5d4\uc9c4\ube0c\ub808\uc774\ud06cg\uc704\ubc18)",
			"\uc624\ud1a0(\uc5d4\uc9c4\ube0c\ub808\uc774\ud06cc\uc704\ubc18)",
			};

	public UpdateInfo()
	{
		
	}

	public static UpdateInfo getInstance()
	{
		if(updateInfo_instance == null)
			updateInfo_instance = new UpdateInfo();
		return updateInfo_instance;
	}
	
	public String[] GetVerInfo()
	{		
		return sVerInfo;
	}
	
}
