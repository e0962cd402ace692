/*
 * Checks the examiner login screen against a login file written in MS949 before each test. Each
 * line of the file holds an id, a name and a password. One test picks a name from the list, logs
 * in, hands the OK result back to the main screen and then logs out. The other test tries a wrong
 * password and a line with an empty password. It then logs in with an id that has no line in the
 * file, and finally leaves once by Cancel and once by Back.
 */
package com.mimebex.drivingtest2;

import static com.mimebex.drivingtest2.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		TestSupport.reset();
		// There are three lines separated by CRLF, and the third one ends with an empty password
		// field.
		TestSupport.write("ms/system.login", "kim01,김시험,1111\r\nlee02,이감독,2222\r\npark03,박감독,\r\n", "MS949");
	}

	@Test
	public void loginFromListThenLogoutOpensLoginAgain() {
		ActivityController<DrivingTest2Activity> c = Robolectric.buildActivity(DrivingTest2Activity.class).setup();
		DrivingTest2Activity main = c.get();
		ActivityController<Login> lc = started(main, Login.class);
		Login login = lc.get();
		ListView list = login.findViewById(R.id.loginList);
		// Item 1 is the second line's name, so the list keeps the file's order.
		assertEquals("이감독", list.getAdapter().getItem(1));
		// Clicking a row puts that line's id into the id field, not the name.
		list.performItemClick(null, 1, 1);
		assertEquals("lee02", text(login, R.id.EditLoginID));
		text(login, R.id.EditLoginPW, "2222");
		click(login, R.id.ButtonLogin);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		c.pause();
		// Pausing, delivering the result and resuming stands for the return from Login, after
		// which the main title shows the examiner's name.
		shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
		c.resume();
		assertEquals("이감독", text(main, R.id.titleJudge));

		click(main, R.id.ButtonMainLogout);
		// Confirming the logout clears the examiner id and starts Login again.
		yes(null);
		assertEquals("", GlobalValues.getInstance().sTestingAdmin);
		assertNotNull(started(main, Login.class));
		lc.pause().stop().destroy();
		c.pause().stop().destroy();
	}

	@Test
	public void testAccountWrongPasswordCancelAndBack() {
		ActivityController<Login> lc = Robolectric.buildActivity(Login.class).setup();
		Login login = lc.get();
		text(login, R.id.EditLoginID, "kim01");
		text(login, R.id.EditLoginPW, "2222");
		click(login, R.id.ButtonLogin);
		// A password that does not match the id's line keeps the screen open, and nobody is logged
		// in.
		assertFalse(login.isFinishing());
		assertEquals("", GlobalValues.getInstance().sTestingAdmin);
		text(login, R.id.EditLoginID, "park03"); // a line with an empty password
		click(login, R.id.ButtonLogin);
		// The typed password is still the one entered above, and it does not match the empty
		// field, so login fails again.
		assertFalse(login.isFinishing());
		// The id "a" has no line in the file, yet login finishes and sets the name checked below.
		text(login, R.id.EditLoginID, "a");
		click(login, R.id.ButtonLogin);
		assertTrue(login.isFinishing());
		assertEquals("테스트", GlobalValues.getInstance().sTestingAdminName);
		lc.pause().stop().destroy();

		lc = Robolectric.buildActivity(Login.class).setup();
		// A fresh controller is built each time because the last one was destroyed. Cancel and
		// Back must both end with RESULT_CANCELED.
		click(lc.get(), R.id.ButtonLoginCancel);
		assertTrue(lc.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lc.get()).getResultCode());
		lc.pause().stop().destroy();

		lc = Robolectric.buildActivity(Login.class).setup();
		lc.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(lc.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lc.get()).getResultCode());
		lc.pause().stop().destroy();
	}
}
