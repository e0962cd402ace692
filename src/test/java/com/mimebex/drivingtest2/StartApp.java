/*
 * Runs the app under Robolectric on a 1280x800 landscape screen with native graphics. start asks
 * the package manager for the launcher intent and builds that activity through show. show runs the
 * full lifecycle to resumed, prints every visible text with the recursive texts walk, and renders
 * the decor view into a PNG. The screens the first activity started are then taken from its
 * started-intent queue and shown in turn, all numbered 2.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the manifest's launcher activity as Android would, prints
 * what each screen shows and saves it as target/screen-N-Name.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = show(1, launch);
		// Only screens started directly by the launcher activity are shown, not what those screens
		// start in turn. Intents without a component are skipped because show needs a class name.
		// Each follower is numbered 2, so two followers of the same class write the same file, and
		// the later one overwrites the first.
		for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null;)
			if (next.getComponent() != null)
				show(2, next);
	}

	@SuppressWarnings("unchecked")
	private Activity show(int n, Intent intent) throws Exception {
		// The class is loaded by the component's name, so the intent must name a class on the test
		// class path.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, resume and a layout pass, so the decor view has a size for the
		// bitmap below.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + type.getSimpleName());
		texts(root);
		// Width and height come from the layout that the landscape qualifiers drive, for example
		// 1280 by 800 dp scaled to pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/screen-" + n + "-" + type.getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
		return activity;
	}

	private void texts(View v) {
		// A hidden or gone view ends the walk for its whole subtree, so texts inside a hidden
		// container are never printed, even where their own visibility is VISIBLE.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i));
	}
}
