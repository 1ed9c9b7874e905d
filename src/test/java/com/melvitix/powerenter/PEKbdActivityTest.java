/*
 * Tests of the keyboard screen itself: typing with delete and vibration, and the back key. Also
 * covered are the toast when another app's process is in the foreground on pause, and the length
 * and accept rules with the codes validity_check returns.
 */
package com.melvitix.powerenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PEKbdActivityTest extends PETestBase {

	private PEEditText field(PEEditTextAttrSet attrs) {
		PEEditText field = new PEEditText(activity);
		activity.setContentView(field);
		field.initialize(attrs, activity);
		field.openPEKbd();
		return field;
	}

	@Test
	public void keysTypeDeleteAndVibrate() throws Exception {
		PEEditTextAttrSet a = attrs("keys");
		a.kbdVibrator = true;
		PEEditText field = field(a);
		// Typing 9, 0, 5 then delete leaves 90, shown as two mask characters; with kbdVibrator
		// each key vibrates for 50 ms.
		type(startedKbd(), "905<");
		assertEquals("**", field.getText().toString());
		assertEquals("90", field.getClearText());
		assertEquals(50, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		field.onDestroy();
	}

	@Test
	public void backKeyClosesTheKeyboard() throws Exception {
		PEEditText field = field(attrs("back"));
		ActivityController<PEKbdActivity> screen = startedKbd();
		assertTrue(screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle(0);
		assertTrue(screen.get().isFinishing());
		assertEquals(0, field.getkbdStation());
		field.onDestroy();
	}

	@Test
	public void warnsWhenAnotherAppComesOnTop() throws Exception {
		PEEditText field = field(attrs("hijack"));
		// Pausing with no other foreground process gives no toast.
		startedKbd().pause();
		assertNull(ShadowToast.getLatestToast());

		RunningAppProcessInfo other = new RunningAppProcessInfo("other.app", 2, new String[] { "other.app" });
		other.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(other));
		field.openPEKbd();
		ActivityController<PEKbdActivity> screen = startedKbd();
		screen.pause();
		assertNotNull(ShadowToast.getLatestToast());

		ShadowToast.reset();
		field.openPEKbd();
		screen = startedKbd();
		// Hiding the keyboard with H before the pause also gives no toast, even with the other app
		// still in the foreground.
		type(screen, "H");
		screen.pause();
		assertNull(ShadowToast.getLatestToast());
		field.onDestroy();
	}

	@Test
	public void maxLengthAndAcceptRefuseKeysAndValidityTellsWhy() throws Exception {
		PEEditTextAttrSet a = attrs("rules");
		a.accept = "[1-5]";
		a.minLength = 3;
		a.maxLength = 4;
		PEEditText field = field(a);
		ActivityController<PEKbdActivity> screen = startedKbd();
		// 6 is outside the accept set [1-5] and is dropped; length 1 under minimum 3 makes
		// validity_check give 1.
		type(screen, "16");
		assertEquals("1", field.getClearText());
		assertEquals(1, field.validity_check());
		// Only four keys fit max length 4, so the 5 is dropped.
		type(screen, "2345");
		assertEquals("1234", field.getClearText());
		assertEquals(0, field.validity_check());
		PEJNILib kbd = new PEJNILib("rules");
		// Rules changed through another PEJNILib of the same name are seen at once: too long gives
		// 2, and a character outside the accept set gives 3.
		kbd.setMaxLength(3);
		assertEquals(2, field.validity_check());
		kbd.setMaxLength(4);
		kbd.setAcceptType("[1-3]");
		assertEquals(3, field.validity_check());
		field.onDestroy();
	}
}
