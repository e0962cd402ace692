/*
 * Shows a course: the extra named course picks a course icon and a road image file, and the close
 * button finishes the activity.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

// 코스 도면 보기 : /sdcard/drivingTest2/img/<코스>.png (또는 .jpg) 를 보여준다
public class RoadView extends Activity {
	/**
	 * COURSE and COURSE_IMG are parallel arrays: the index of the matching course name picks its
	 * icon, so Z shows bn_select_icon_in. A name not in COURSE leaves the icon unset.
	 */
	private static final String[] COURSE = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "Z" };
	private static final int[] COURSE_IMG = { R.drawable.bn_select_icon_a, R.drawable.bn_select_icon_b,
			R.drawable.bn_select_icon_c, R.drawable.bn_select_icon_d, R.drawable.bn_select_icon_e,
			R.drawable.bn_select_icon_f, R.drawable.bn_select_icon_g, R.drawable.bn_select_icon_h,
			R.drawable.bn_select_icon_i, R.drawable.bn_select_icon_j, R.drawable.bn_select_icon_in };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.road_view);
		String course = getIntent().getStringExtra("course");

		for (int i = 0; i < COURSE.length; i++) {
			if (COURSE[i].equals(course))
				((ImageView) findViewById(R.id.ImageViewCourse)).setBackgroundResource(COURSE_IMG[i]);
		}
		ImageView road = (ImageView) findViewById(R.id.imageViewRoad);
		// The .png file is tried before the .jpg; if neither exists, the road view keeps what the
		// layout gives it. A null course builds the file name null.png.
		for (String ext : new String[] { ".png", ".jpg" }) {
			String file = "/sdcard/drivingTest2/img/" + course + ext;
			if (new java.io.File(file).isFile()) {
				road.setImageBitmap(BitmapFactory.decodeFile(file));
				break;
			}
		}
		findViewById(R.id.ImageButtonClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
