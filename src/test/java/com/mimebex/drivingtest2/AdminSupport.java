package com.mimebex.drivingtest2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps the admin tests share: clicks past the app's 500 ms gate, dialogs, started screens. */
class AdminSupport {
	static void click(Activity a, int id) {
		GlobalValues.getInstance().lClickSec = 0;
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Fills the latest dialog's admin field (when given) and presses its positive button. */
	static void yes(String password) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (password != null)
			((EditText) d.findViewById(R.id.EditAdmin)).setText(password);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The screen `from` started of the given type, built as Android would start it; null if none. */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
				return Robolectric.buildActivity(type, i).setup();
		return null;
	}

	static int rows(String sql) {
		Cursor c = DrivingTest2Activity.clsDatabase.SqlSelectDB(sql);
		return c.getCount();
	}
}
