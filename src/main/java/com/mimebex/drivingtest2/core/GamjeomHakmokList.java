/*
 * Holds one scoring item's group, number, image resource, points deducted, title and id;
 * GamjeomHakmok reads these package-private fields directly rather than through the getters.
 */
package com.mimebex.drivingtest2.core;

	public class GamjeomHakmokList {
		
		int group;
		int number;
		int img;
		int minus;
		String title;
		String id;
		
		public GamjeomHakmokList( int _group, int _number, int _img, int _minus, String _title, String _id ) {
			group = _group; number = _number; img=_img; minus=_minus; title = _title; id = _id;
		}
		public int GetGroup() { return group; }
		public int GetNumber() { return number; }
		public int GetImage() { return img;}
		public int GetMinus() { return minus; }
		public String GetTitle() { return title; }
		public String GetId() { return id; }
	} // END OF CLASS
