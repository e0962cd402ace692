/*
 * Builds a fixed in-memory table of driving-test scoring items, each with a group, a number within
 * its group, an image resource, a point deduction, a title and a string id, and answers lookups
 * against it. getInstance creates one shared instance lazily, and the constructor fills the list
 * once in a set order; nothing here changes it afterwards. Every lookup scans from the start and
 * returns the first match, so insertion order decides which row wins when a key repeats. A miss
 * yields null, "" or 0 depending on the method.
 */
package com.mimebex.drivingtest2.core;

import com.mimebex.drivingtest2.R;

import java.util.ArrayList;

public class GamjeomHakmok {

	/**
	 * Group numbers as passed first to the GamjeomHakmokList constructor. Group 0 holds the
	 * zero-point header rows, and group 11 holds rows that each deduct 100.
	 */
	public static final int HAKMOK_DRIVE_TITLE      = 0;
	public static final int HAKMOK_DRIVE_SILGEOK    = 11;
	public static final int HAKMOK_PARK_TITLE       = 12;
	public static final int HAKMOK_PARK_SILGEOK     = 13;

	/**
	 * Stays null until the first getInstance call.
	 */
	private static GamjeomHakmok     GamjeomHakmok_instance = null;
	
	/**
	 * All items in insertion order; every lookup walks this list by index.
	 */
	ArrayList<GamjeomHakmokList> arSrc = new ArrayList<GamjeomHakmokList>();
	
	/**
	 * Creates the table on the first call and returns that same object afterwards. The constructor
	 * is public, so calling new directly builds a separate copy.
	 */
	public static GamjeomHakmok getInstance() {
		if( GamjeomHakmok_instance == null ) {
			GamjeomHakmok_instance = new GamjeomHakmok();
		}
		return GamjeomHakmok_instance;
	}
	/**
	 * For the list the constructor builds this returns 89. The count includes the group-0 header
	 * rows and both (3,9) rows.
	 */
	public int    GetHakmokSu() {
		return arSrc.size();
	}
	
	/**
	 * Returns the first row whose id equals _sid, or null. All group-0 rows share id "0", so "0"
	 * returns the first of them, and "1303" returns (11,2) rather than (14,4). A null _sid matches
	 * nothing, because equals(null) is false.
	 */
	public GamjeomHakmokList   GetArrayListById( String _sid ) {
		  for( int i = 0 ; i < arSrc.size() ; i++ ) {
			     if( arSrc.get(i).id.equals(_sid) ) {
			    	 return arSrc.get(i);
			     }
		  }
		  return null;	  
	}
	
	/**
	 * Rows are added group by group (0 to 11, then 14), with numbers counting up from 0 inside
	 * each group.
	 */
	public GamjeomHakmok() {
		
		   arSrc.add( new GamjeomHakmokList(0,0,R.drawable.bn_hakmok_01, 0,"출발전준비", "0") ); // 0 미해당
		   arSrc.add( new GamjeomHakmokList(0,1,R.drawable.bn_hakmok_02, 0,"운전자세", "0")     ); // 1 점수 없음
		   arSrc.add( new GamjeomHakmokList(0,2,R.drawable.bn_hakmok_03, 0,"출발", "0")	      ); // 2 점수 없음 
		   arSrc.add( new GamjeomHakmokList(0,3,R.drawable.bn_hakmok_04, 0,"가속및속도유지","0")	      ); // 3
		   arSrc.add( new GamjeomHakmokList(0,4,R.drawable.bn_hakmok_05, 0,"제동및조향", "0")	      ); // 4
		   arSrc.add( new GamjeomHakmokList(0,5,R.drawable.bn_hakmok_06, 0,"차체감각", "0")  	      ); // 5
		   arSrc.add( new GamjeomHakmokList(0,6,R.drawable.bn_hakmok_07, 0,"통행구분", "0")  	      ); // 6
		   arSrc.add( new GamjeomHakmokList(0,7,R.drawable.bn_hakmok_08, 0,"진로변경", "0")  	      ); // 7
		   arSrc.add( new GamjeomHakmokList(0,8,R.drawable.bn_hakmok_09, 0,"교차로통행", "0")  	 // 8
		   );
		   arSrc.add( new GamjeomHakmokList(0,9,R.drawable.bn_hakmok_10, 0,"주행종료", "0")  	      ); // 9
		   

		   
		   // Arguments are group, number, drawable, points deducted, title and id. The id is the
		   // key for GetTitle, GetArrayListById and the String form of GetMinus.
		   arSrc.add( new GamjeomHakmokList(1,0,R.drawable.bn_sub1_01, 7,"차량점검및안전미확인", "0102")		      );
		   arSrc.add( new GamjeomHakmokList(1,1,R.drawable.bn_sub1_02, 10,"주차브레이크미해제", "0104")		      );
		   arSrc.add( new GamjeomHakmokList(1,2,R.drawable.bn_sub1_03, 5,"차문닫힘미확인", "0101")		      );
		   
		   arSrc.add( new GamjeomHakmokList(2,0,R.drawable.bn_sub2_01, 5, "정지중기어미중립", "1203")		      );
		   
		   arSrc.add( new GamjeomHakmokList(3,0,R.drawable.bn_sub3_01, 7,"주변교통방해", "0305")		      );
		   arSrc.add( new GamjeomHakmokList(3,1,R.drawable.bn_sub3_02, 5,"신호중지", "0307")		      );
		   arSrc.add( new GamjeomHakmokList(3,2,R.drawable.bn_sub3_03, 5,"심한진동","0310")		      );
		   arSrc.add( new GamjeomHakmokList(3,3,R.drawable.bn_sub3_04, 10,"20초내미출발", "0302")		      );
		   arSrc.add( new GamjeomHakmokList(3,4,R.drawable.bn_sub3_05, 7,"10초내미시동","0303")		      );
		   arSrc.add( new GamjeomHakmokList(3,5,R.drawable.bn_sub3_06, 7,"엔진정지", "0311")		      );
		   arSrc.add( new GamjeomHakmokList(3,6,R.drawable.bn_sub3_07, 7,"급조작급출발", "0313")		      );
		   arSrc.add( new GamjeomHakmokList(3,7,R.drawable.bn_sub3_08, 5,"신호안함", "0306")		      );
		   arSrc.add( new GamjeomHakmokList(3,8,R.drawable.bn_sub3_09, 5,"신호계속", "0308")		      );
		   arSrc.add( new GamjeomHakmokList(3,9,R.drawable.bn_sub3_10, 5,"시동장치조작미숙","0312")		      );
		   // This row has the same group, number and image as the row above but a different id.
		   // Group/number lookups always stop at the row above, so this row is reachable only by
		   // id "0314" or by its title.
		   arSrc.add( new GamjeomHakmokList(3,9,R.drawable.bn_sub3_10, 5,"시동장치조작미숙(재시동)","0314")		   );
		   
		   
		   arSrc.add( new GamjeomHakmokList(4,0,R.drawable.bn_sub4_01, 5,"속도낮음", "0401")		      );
		   arSrc.add( new GamjeomHakmokList(4,1,R.drawable.bn_sub4_02, 5,"속도유지불능", "0402")		      );
		   arSrc.add( new GamjeomHakmokList(4,2,R.drawable.bn_sub4_03, 5,"가속불가", "0403")		      );
		   
		   arSrc.add( new GamjeomHakmokList(5,0, R.drawable.bn_sub5_01, 7,"핸들조작미숙", "0601")		      );
		   arSrc.add( new GamjeomHakmokList(5,1, R.drawable.bn_sub5_02, 5,"제동방법미흡", "0501")		      );
		   arSrc.add( new GamjeomHakmokList(5,2, R.drawable.bn_sub5_03, 7,"급브레이크사용", "1202")		      );
		   arSrc.add( new GamjeomHakmokList(5,3, R.drawable.bn_sub5_04, 5,"엔진브레이크사용미숙", "0502")		      );
		   arSrc.add( new GamjeomHakmokList(5,4, R.drawable.bn_sub5_05, 5,"정지때미제동", "0505")		      );
		   
		   arSrc.add( new GamjeomHakmokList(6,0, R.drawable.bn_sub6_01, 7,"우측안전미확인", "0702")		      );
		   arSrc.add( new GamjeomHakmokList(6,1, R.drawable.bn_sub6_02, 7,"1미터간격미유지", "0703")		      );
		   
		   arSrc.add( new GamjeomHakmokList(7,0, R.drawable.bn_sub7_01, 7,"지정차로준수위반", "0801")		      );
		   arSrc.add( new GamjeomHakmokList(7,1, R.drawable.bn_sub7_02, 7,"앞지르기방법등위반", "0802")		      );
		   arSrc.add( new GamjeomHakmokList(7,2, R.drawable.bn_sub7_03, 7,"끼어들기금지위반", "0803")		      );
		   arSrc.add( new GamjeomHakmokList(7,3, R.drawable.bn_sub7_04, 5,"차로유지미숙", "0804")		      );
		  		   
		   arSrc.add( new GamjeomHakmokList(8,0, R.drawable.bn_sub8_01, 10,"안전미확인", "0901")	);
		   arSrc.add( new GamjeomHakmokList(8,1, R.drawable.bn_sub8_02, 7,"진로신호불이행", "0910"));
		   arSrc.add( new GamjeomHakmokList(8,2, R.drawable.bn_sub8_03, 7,"진로30미터전미신호", "0911"));
		   arSrc.add( new GamjeomHakmokList(8,3, R.drawable.bn_sub8_04, 7,"신호미유지", "0904"));
		   arSrc.add( new GamjeomHakmokList(8,4, R.drawable.bn_sub8_05, 7,"신호미중지",   "0905"));
		   arSrc.add( new GamjeomHakmokList(8,5, R.drawable.bn_sub8_06, 7,"진로변경과다",  "0906"));
		   arSrc.add( new GamjeomHakmokList(8,6, R.drawable.bn_sub8_07, 7,"금지장소진로변경", "0907"));
		   arSrc.add( new GamjeomHakmokList(8,7, R.drawable.bn_sub8_08, 7,"진로변경미숙",   "0909"));
		   arSrc.add( new GamjeomHakmokList(8,8, R.drawable.bn_sub8_10, 7,"신호불이행",     "0902"));
		   arSrc.add( new GamjeomHakmokList(8,9, R.drawable.bn_sub8_11, 7,"30미터전미신호", "0903"));		   
		   
		   arSrc.add( new GamjeomHakmokList(9,0, R.drawable.bn_sub9_01,   10,"서행위반", "1001"));
		   arSrc.add( new GamjeomHakmokList(9,1, R.drawable.bn_sub9_02,   10,"일시정지위반", "1002"));
		   arSrc.add( new GamjeomHakmokList(9,2, R.drawable.bn_sub9_03,   10,"횡단일시정지위반", "1003"));
		   arSrc.add( new GamjeomHakmokList(9,3, R.drawable.bn_sub9_04,    7,"교차로진입통행위반", "1004"));		   
		   arSrc.add( new GamjeomHakmokList(9,4, R.drawable.bn_sub9_05,    7,"신호차방해","1005"));
		   arSrc.add( new GamjeomHakmokList(9,5, R.drawable.bn_sub9_06,    7,"꼬리물기","1006"));
		   arSrc.add( new GamjeomHakmokList(9,6, R.drawable.bn_sub9_07,  7,"신호없는교차로양보불이행","1007"));
		   
		   arSrc.add( new GamjeomHakmokList(10,0, R.drawable.bn_sub10_01, 5,"주차확인기어미작동","1104"));
		   arSrc.add( new GamjeomHakmokList(10,1, R.drawable.bn_sub10_02, 5,"종료주차브레이크미작동","1102"));
		   arSrc.add( new GamjeomHakmokList(10,2, R.drawable.bn_sub10_03, 5,"종료엔진미정지","1103"));		   
		   
		   arSrc.add( new GamjeomHakmokList(11,0, R.drawable.bn_sub11_03, 100,"현저한운전능력부족", "1301"));
		   arSrc.add( new GamjeomHakmokList(11,1, R.drawable.bn_sub11_04, 100,"교통사고야기", "1302"));
		   arSrc.add( new GamjeomHakmokList(11,2, R.drawable.bn_sub11_06, 100,"시험관지시통제불응", "1303"));
		   arSrc.add( new GamjeomHakmokList(11,3, R.drawable.bn_sub11_07, 100,"신호위반", "1304"));
		   arSrc.add( new GamjeomHakmokList(11,4, R.drawable.bn_sub11_08, 100,"중앙선침범", "1305"));
		   arSrc.add( new GamjeomHakmokList(11,5, R.drawable.bn_sub11_09, 100,"보행자보호위반", "1306"));
		   arSrc.add( new GamjeomHakmokList(11,6, R.drawable.bn_sub11_10, 100,"어린이통학버스위반", "1307"));
		   arSrc.add( new GamjeomHakmokList(11,7, R.drawable.bn_sub11_16, 100,"지정속도위반", "1308"));
		   arSrc.add( new GamjeomHakmokList(11,8, R.drawable.bn_sub11_18, 100,"보호구역속도위반", "1309"));
		   arSrc.add( new GamjeomHakmokList(11,9, R.drawable.bn_sub11_12, 100,"좌석안전띠미착용", "1310"));
		   arSrc.add( new GamjeomHakmokList(11,10, R.drawable.bn_sub11_11, 100,"긴급자동차진로미양보", "1311"));
		   		   
		   // Group 14 mixes 5-point and 100-point rows with zero-deduction rows.
		   arSrc.add( new GamjeomHakmokList(14,0, R.drawable.bn_sub13_01,   5,"가속불가RPM", "0405"));
		   arSrc.add( new GamjeomHakmokList(14,1, R.drawable.bn_sub13_02,   5,"가속불가G", "0404"));
		   arSrc.add( new GamjeomHakmokList(14,2, R.drawable.bn_sub13_03,   5,"엔진브레이크사용미숙C", "0503"));
		   arSrc.add( new GamjeomHakmokList(14,3, R.drawable.bn_sub13_04,   5,"엔진브레이크사용미숙G", "0506"));  
		   // Id "1303" also belongs to (11,2), which comes first. Id lookups therefore return
		   // (11,2)'s title; GetMinus("1303") gives 100 either way because both rows deduct 100.
		   arSrc.add( new GamjeomHakmokList(14,4, R.drawable.bn_sub13_04,   100,"경로이탈", "1303"));
		   arSrc.add( new GamjeomHakmokList(14,5, R.drawable.bn_sub13_04,   0,  "출발진입", "9901"));
		   arSrc.add( new GamjeomHakmokList(14,6, R.drawable.bn_sub13_04,   0,  "교차진입", "9902")); 
		   arSrc.add( new GamjeomHakmokList(14,7, R.drawable.bn_sub13_04,   0,  "가속진입", "9903"));
		   arSrc.add( new GamjeomHakmokList(14,8, R.drawable.bn_sub13_04,   0,  "이탈진입", "9908"));		   
		   arSrc.add( new GamjeomHakmokList(14,9, R.drawable.bn_sub13_04,   0,  "정상진입", "9909"));
		   arSrc.add( new GamjeomHakmokList(14,10, R.drawable.bn_sub13_04,  0, "주차진입", "9905"));
		   arSrc.add( new GamjeomHakmokList(14,11, R.drawable.bn_sub13_04,  0, "주차진출", "9805"));
		   arSrc.add( new GamjeomHakmokList(14,12, R.drawable.bn_sub13_04,  0, "종료진입", "9907"));
		   arSrc.add( new GamjeomHakmokList(14,13, R.drawable.bn_sub13_04,  0, "종료진출", "9807"));
		   arSrc.add( new GamjeomHakmokList(14,14, R.drawable.bn_sub13_04,  0, "합격", "1"));
		   arSrc.add( new GamjeomHakmokList(14,15, R.drawable.bn_sub13_04,  100, "점수미달", "1315"));
		   arSrc.add( new GamjeomHakmokList(14,16, R.drawable.bn_sub11_13,  100, "3회엔진정지","1312"));
		   arSrc.add( new GamjeomHakmokList(14,17, R.drawable.bn_sub11_14,  100, "3회급브레이크","1313"));
		   arSrc.add( new GamjeomHakmokList(14,18, R.drawable.bn_sub11_15,  100, "3회급조작급출발","1314"));		   
	}
	/**
	 * Returns the drawable of the first row matching both group and number, or 0 if there is none.
	 * For example, (3,9) gives bn_sub3_10.
	 */
	public int  GetImage( int _group, int _number ) {
	       for( int i = 0 ; i < arSrc.size() ; i++ ) {
		       if( arSrc.get(i).group == _group && arSrc.get(i).number==_number ) {
		    	    return arSrc.get(i).img;  
		       }
	       }
	       return( 0 );
	    }	   
	/**
	 * Returns the id of the first row matching (group, number), or "" if there is none. For
	 * example, (3,9) gives "0312" and never "0314".
	 */
	public String  GetID( int _group, int _number ) {
	       for( int i = 0 ; i < arSrc.size() ; i++ ) {
		       if( arSrc.get(i).group == _group && arSrc.get(i).number==_number ) {
		    	    return arSrc.get(i).id;  
		       }
	       }
	       return( "" ); // 찾기실패
	    }
	/**
	 * Despite the parameter name, this compares against each row's title by exact equality and
	 * returns that row's id. For example, "신호위반" gives "1304".
	 */
	public String  GetID( String _sid ) {
	       for( int i = 0 ; i < arSrc.size() ; i++ ) {
		       if( arSrc.get(i).title.equals(_sid) ) {
		    	    return arSrc.get(i).id;  
		       }
	       }
	       return( "" ); // 찾기실패	   
	}
	/**
	 * Reverse of GetID(String): returns the title of the first row with this id. For example, "0"
	 * gives the first group-0 title, "출발전준비".
	 */
	public String  GetTitle(String _id )   {
	       for( int i = 0 ; i < arSrc.size() ; i++ ) {
		       if( arSrc.get(i).id.equals(_id) ) {
		    	    return arSrc.get(i).title;  
		       }
	       }
	       return( "" ); // 찾기실패
	}
	/**
	 * The 0 returned on a miss looks the same as a real zero-point row, such as any group-0 row or
	 * (14,5).
	 */
	public int     GetMinus(int _group, int _number) {
	       for( int i = 0 ; i < arSrc.size() ; i++ ) {
		       if( arSrc.get(i).group == _group && arSrc.get(i).number==_number ) {
		    	    return arSrc.get(i).minus;  
		       }
	       }
	       return 0;
	}
	/**
	 * Same as the group/number form but keyed by id. For example, "0104" gives 10, and an unknown
	 * id gives 0.
	 */
	public int     GetMinus(String _id) {
		  for( int i = 0 ; i < arSrc.size() ; i++ ) {
			     if( arSrc.get(i).id.equals(_id) ) {
			    	 return arSrc.get(i).minus;
			     }
		  }
		  return 0;
	}
}
