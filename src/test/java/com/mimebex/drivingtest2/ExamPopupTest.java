/*
 * Drives an exam through the dashboard to check how a disqualifying deduction is confirmed, stored
 * and later withdrawn. setUp reuses ExamDetailTest's fixture and registers voice files 1 and 3
 * with the shadow media player; tearDown hands back to that fixture. The silgeok helper opens the
 * confirmation popup and checks its first row. The gamjeom helper reads the matching deduction
 * rows back as one string. The test uses them in a fixed order: cancel first, then confirm, then
 * withdraw the saved deduction by long press with a reason.
 */
package com.mimebex.drivingtest2;

import static com.mimebex.drivingtest2.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ExamPopupTest {
	/**
	 * The fixture is held as a field, not inherited, so its setUp and tearDown run only because
	 * this class's own hooks call them.
	 */
	ExamDetailTest detail = new ExamDetailTest();

	@Before
	public void setUp() {
		detail.setUp();
		// Each file gets a 1000 ms duration and no preparation delay, so the shadow player has
		// media data for exactly these two paths under external storage.
		for (String w : new String[] { "1", "3" })
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource(Environment.getExternalStorageDirectory().getPath() + "/drivingTest2/wav/kor/" + w + ".wav"),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		detail.tearDown();
	}

	static String gamjeom() {
		// Only rows whose hakmok starts with 13 are read, as hakmok, minus, enable and reason.
		Cursor c = DrivingTest2Activity.clsDatabase.SqlSelectDB("select hakmok, minus, enable, reason from gamjeom where hakmok like '13%'");
		StringBuilder sb = new StringBuilder();
		// Each row is read before the cursor moves, so this relies on SqlSelectDB handing back a
		// cursor already on its first row. An empty result gives an empty string, and a saved,
		// confirmed row gives "1301,100,1,;" with an empty reason.
		for (int i = 0; i < c.getCount(); i++, c.moveToNext())
			sb.append(c.getString(0)).append(',').append(c.getString(1)).append(',').append(c.getString(2)).append(',').append(c.getString(3)).append(';');
		return sb.toString();
	}

	PopupMsg silgeok(DashBoard dash) {
		click(dash, R.id.ButtonSilgeok);
		click(dash, R.id.ButtonGamjeom1);
		// Peeking leaves the intent queued, so the next call below can still start PopupMsg from
		// it.
		Intent i = shadowOf(dash).peekNextStartedActivity();
		assertEquals("1301 수동", i.getStringExtra("sid") + " " + i.getStringExtra("sbigo"));
		PopupMsg popup = next(dash, PopupMsg.class, detail.app.started);
		assertTrue(popup.getWindow().isFloating()); // the drive stays in view beside it
		// The row view is built straight from the adapter, so its three texts can be read before
		// the list has laid out any children.
		android.view.View row = popup.getListView().getAdapter().getView(0, null, popup.getListView());
		assertEquals("실격 현저한운전능력부족 --", ((android.widget.TextView) row.findViewById(R.id.TextViewType)).getText() + " "
				+ ((android.widget.TextView) row.findViewById(R.id.TextViewContent)).getText() + " "
				+ ((android.widget.TextView) row.findViewById(R.id.TextViewSec)).getText());
		// Draining the main looper lays the list out, so getChildAt(0) in the test finds the row's
		// buttons.
		ShadowLooper.idleMainLooper();
		return popup;
	}

	@Test
	public void testDisqualificationAsksBeforeSavingAndCancelTakesReason() throws InterruptedException {
		DrivingTestDetail d = detail.detail(R.id.ButtonMainExam);
		click(d, R.id.ButtonSelectA);
		// The flag is set before Start so the exam begins as if a device were connected.
		GlobalValues.getInstance().bConnectBluetooth = true;
		click(d, R.id.ButtonStart);
		DashBoard dash = next(d, DashBoard.class, detail.app.started);
		// start the drive; the course's first point is entered at once
		click(dash, R.id.ImageViewContent);
		// The state is polled until it leaves idle, and then it must be exactly STATE_START and no
		// later state.
		waitFor(() -> dash.GetDrivingState() != DashBoard.STATE_IDLE);
		assertEquals(DashBoard.STATE_START, dash.GetDrivingState());

		// 100+ deduction: asks, cancel drops it
		PopupMsg popup = silgeok(dash);
		// Showing the popup stores nothing. A row appears only after OK, and Cancel leaves the
		// table empty.
		assertEquals("", gamjeom());
		popup.getListView().getChildAt(0).findViewById(R.id.ButtonCancel).performClick();
		assertTrue(popup.isFinishing());
		assertEquals("", gamjeom());
		// asked again, OK saves it
		popup = silgeok(dash);
		popup.getListView().getChildAt(0).findViewById(R.id.ButtonOk).performClick();
		assertTrue(popup.isFinishing());
		// After OK there is one row: hakmok 1301, minus 100, enable 1 and an empty reason.
		assertEquals("1301,100,1,;", gamjeom());

		// a deduction under a minute old: long press opens PopupCancel, cancelled with the radio's reason
		ListView lv = (ListView) dash.findViewById(R.id.gamjeomList);
		// The listener is called directly for position 0, the only deduction in the list, with no
		// row view.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		PopupCancel cancel = next(dash, PopupCancel.class, detail.app.started);
		((RadioButton) cancel.findViewById(R.id.radio2)).setChecked(true);
		cancel.findViewById(R.id.ButtonPopupOK).performClick();
		assertTrue(cancel.isFinishing());
		// Withdrawing keeps the row but turns enable to 0 and stores the second radio's text as
		// the reason.
		assertEquals("1301,100,0,GPS 오류;", gamjeom());
		// the drive ends on its own (the disqualification stays): its threads stop with it
		waitFor(dash::isFinishing);
	}
}
