/*
 * Builds a sound file name from a title, a detail time and a content string, then queues it on
 * SoundMediaManager. The title and the content are looked up in their arrays and each is replaced
 * by its index, written as one character. A string found in neither array adds nothing to the
 * name. For example, title "150" (index 1), detail "11" and the content at index 2 give "1B2.wav".
 */
package com.mimebex.drivingtest2.sound;

public class JwmTotalWav {

	private static JwmTotalWav jwm_totalwav_instance;

	private String[] TitleNo = new String[] {
			"300","150","50","\uc7a0\uc2dc\ud6c4","\ucd9c\ubc1c","\uc8fc\ucc28",
			"\uc885\ub8cc","\uc18d\ub3c4\uc81c\ud55c","\uad50\ucc28\ub85c","\uc548\ub0b4\uc2dc"
			};

	private String[] ContentNo = new String[] {
			"\uc9c1\uc9c4","\uc88c\ud68c\uc804","\uc6b0\ud68c\uc804","\uc720\ud134",
			"\ub85c\ud0c0\ub9ac","\uc9c0\ud558\ucc28\ub3c4","\uace0\uac00\ub3c4\ub85c","\uc6b0\uce21\ub3c4\ub85c",
			"\uc88c\uce21\ub3c4\ub85c","\uc885\ub8cc","\uc6b0\ud68c\uc804\ud6c4\uc6b0\ud68c\uc804",
			"\uc6b0\ud68c\uc804\ud6c4\uc88c\ud68c\uc804","\uc6b0\ud68c\uc804\ud6c4\uc9c1\uc9c4",
			"\uc88c\ud68c\uc804\ud6c4\uc6b0\ud68c\uc804","\uc88c\ud68c\uc804\ud6c4\uc88c\ud68c\uc804",
			"\uc88c\ud68c\uc804\ud6c4\uc9c1\uc9c4","\uc720\ud134\ud6c4\uc88c\ud68c\uc804",
			"\uc720\ud134\ud6c4\uc6b0\ud68c\uc804"
			};


	public static JwmTotalWav getInstance()
	{
		if(jwm_totalwav_instance == null){
			jwm_totalwav_instance = new JwmTotalWav();
		}
		return jwm_totalwav_instance;
	}

	/**
	 * Only the first match counts. With ten titles the index stays between 0 and 9, so a title
	 * always becomes one digit.
	 */
	private String GetNoTitle(String _title)
	{
		int i=0;

		String sResult = "";
		for(i=0; i< TitleNo.length; i++){
			if(_title.equals(TitleNo[i])){
				if(i > 9){// indices above 9 become letters (10 -> 'A')
					sResult = String.format("%c", 55 + i);
				}else{
					sResult = String.format("%d", i);
				}
				break;
			}
		}

		return sResult;
	}

	private String GetNoContent(String _content)
	{
		int i=0;
		String sResult = "";

		// Content indices run from 0 to 17, so the last eight become 'A' to 'H'.
		for(i=0; i< ContentNo.length; i++){
			if(_content.equals(ContentNo[i])){
				if(i > 9){// indices above 9 become letters (10 -> 'A')
					sResult = String.format("%c", 55 + i);
				}else{
					sResult = String.format("%d", i);
				}
				break;					
			}

		}

		return sResult;
	}

	// detail times 10, 11 and 12 are written as A, B and C in the file name
	public void SoundControl(String _title, String _detailTime, String _content)
	{
		// A detail time other than 10, 11 or 12 goes into the name unchanged, so "9" stays "9" and
		// "13" adds two characters.
		String sDetail = _detailTime;
		String sPath = "";

		if(_detailTime.equals("10"))
			sDetail = "A";
		if(_detailTime.equals("11"))
			sDetail = "B";
		if(_detailTime.equals("12"))
			sDetail = "C";

		sPath = GetNoTitle(_title) + sDetail + GetNoContent(_content) + ".wav";
		SoundMediaManager.getInstance().Play(sPath);

	}

}
