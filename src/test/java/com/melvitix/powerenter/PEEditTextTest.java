/*
 * Robolectric tests that drive PEEditText end to end. A field is initialized under a name,
 * openPEKbd starts PEKbdActivity, and keys are typed by tapping their positions on that screen.
 * The tests then check the masked text, the clear text, listeners, ciphertext and status codes.
 * Keyboard state lives under the name, so a new PEJNILib with the same name sees what the field
 * typed and can change its rules mid-test. Most tests end with onDestroy; before initialize, and
 * after onDestroy, getters give null or -11.
 */
package com.melvitix.powerenter;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class PEEditTextTest extends PETestBase {

	private PEEditText field() {
		PEEditText field = new PEEditText(activity);
		activity.setContentView(field);
		return field;
	}

	@Test
	public void initializeSetsTheNamedKeyboardAndShowsMasks() throws Exception {
		PEEditText field = field();
		PEEditTextAttrSet first = attrs("init");
		first.maskchar = '#';
		first.maxLength = 4;
		field.initialize(first, activity);
		// A second initialize on a live field is ignored: the '#' mask and max length 4 from the
		// first call stay, so five keys show as four '#'.
		field.initialize(attrs("init"), activity);
		field.openPEKbd();
		type(startedKbd(), "12345");
		assertEquals("####", field.getText().toString());
		assertEquals("1234", new PEJNILib("init").getClearText());

		field.onDestroy();
		// After onDestroy the field can be initialized again, here by the one-argument form. It
		// starts empty, and with max length 8 and no mask char from attrs(), all five keys show as
		// '*'.
		field.initialize(attrs("init"));
		assertEquals(0, field.getLength());
		field.openPEKbd();
		type(startedKbd(), "12345");
		assertEquals("*****", field.getText().toString());
		field.onDestroy();
	}

	@Test
	public void tapOpensTheKeyboardAfterClearingAndLaterInScrollView() throws Exception {
		PEEditText field = field();
		PEEditTextAttrSet a = attrs("open");
		a.inScrollView = true;
		field.initialize(a, activity);
		field.openPEKbd();
		type(startedKbd(), "12");
		assertEquals(2, field.getLength());

		// In a scroll view a tap does not start the keyboard at once. Only after 100 ms of looper
		// time is the text cleared and PEKbdActivity started, with the field name and max length
		// as extras.
		field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertNull(shadowOf(activity).getNextStartedActivity());
		idle(100);
		assertEquals(0, field.getLength());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PEKbdActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("open", intent.getStringExtra("saEditTextName"));
		assertEquals(8, intent.getIntExtra("maxLength", 0));
		field.onDestroy();
	}

	@Test
	public void contentScrollsForTheKeyboardAndTouchesAreReplayed() throws Exception {
		PEEditText field = new PEEditText(activity);
		List<Integer> touches = new ArrayList<>();
		View above = new View(activity);
		above.setOnTouchListener((v, e) -> touches.add(e.getAction()));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, 400));
		layout.addView(field);
		activity.setContentView(layout);
		idle(0);
		field.initialize(attrs("scroll"), activity);
		PEJNILib kbd = new PEJNILib("scroll");
		// With the flag false, a tap inside region 1 leaves the keyboard open and is replayed to
		// the app. At 50 of H 1000, i.e. 0.05, a tap falls in the region's last range of 0 to 0.1.
		kbd.setSpecialRespondState(true);
		kbd.setSpecialRespondRigion(1, false, 0f, 1f, 0f, 0.1f);
		field.openPEKbd();
		ActivityController<PEKbdActivity> screen = startedKbd();
		View content = activity.findViewById(android.R.id.content);
		// The field sits below a 400 px view, and opening the keyboard scrolls the app content up.
		assertTrue(content.getScrollY() > 0);

		tap(screen.get(), 100, 50);
		assertFalse(screen.get().isFinishing());
		assertEquals(asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), touches);

		// At 120, i.e. 0.12, the tap misses the region and lies above the key rows, which start at
		// 595. The keyboard finishes, the scroll returns to 0, and this touch also reaches the
		// view, making four actions.
		tap(screen.get(), 100, 120);
		assertTrue(screen.get().isFinishing());
		assertEquals(0, content.getScrollY());
		assertEquals(4, touches.size());
		field.onDestroy();
	}

	@Test
	public void closePEKbdClosesTheOpenKeyboard() throws Exception {
		PEEditText field = field();
		field.initialize(attrs("close"), activity);
		field.openPEKbd();
		ActivityController<PEKbdActivity> screen = startedKbd();
		// The station is 1 while the keyboard screen is open.
		assertEquals(1, field.getkbdStation());
		field.closePEKbd();
		idle(0);
		assertTrue(screen.get().isFinishing());
		field.onDestroy();
	}

	@Test
	public void eachCloseFiresItsOwnListener() throws Exception {
		PEEditText field = field();
		PEEditTextAttrSet a = attrs("listeners");
		a.whenMaxCloseKbd = true;
		a.maxLength = 2;
		field.initialize(a, activity);
		List<String> fired = new ArrayList<>();
		field.setTextMaxKbdDownListener(() -> fired.add("max"));
		field.setClickFinishKbdDownListener(() -> fired.add("finish"));
		field.setClickLoginKbdDownListener(() -> fired.add("login"));
		field.setClickBottomButtonListener(() -> fired.add("bottom"));

		field.openPEKbd();
		ActivityController<PEKbdActivity> screen = startedKbd();
		type(screen, "12");
		// Reaching max length 2 closes the keyboard and fires the max listener after 100 ms of
		// looper time.
		idle(100);
		assertTrue(screen.get().isFinishing());
		field.openPEKbd();
		type(startedKbd(), "F");
		// After setFinishLoginButton(1) the same F key fires the login listener instead of the
		// finish one, and H, the hide key, fires the bottom-button one.
		field.setFinishLoginButton(1);
		field.openPEKbd();
		type(startedKbd(), "F");
		field.openPEKbd();
		type(startedKbd(), "H");
		assertEquals(asList("max", "finish", "login", "bottom"), fired);
		field.onDestroy();
	}

	@Test
	public void beforeAndroid13OnlyThisAppReachesTheField() throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static shared by all tests, so it is forced to 32 here and put back in
		// finally.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
		try {
			PEEditText field = field();
			field.initialize(attrs("foreign"), activity);
			List<String> fired = new ArrayList<>();
			field.setClickFinishKbdDownListener(() -> fired.add("finish"));
			PackageInfo other = new PackageInfo();
			other.packageName = "com.example.other";
			shadowOf(activity.getPackageManager()).installPackage(other);
			Context foreign = activity.createPackageContext("com.example.other", 0);
			// Another installed package sends this app a broadcast with the field's name and close
			// and finish extras. The finish listener must not fire, while the real F key below
			// still fires it.
			foreign.sendBroadcast(new Intent("com.melvitix.powerenter.action.Send_msg")
					.setPackage(activity.getPackageName()).putExtra("PEKbdName", "foreign")
					.putExtra("PEKbdInfo", "CloseInfo").putExtra("PEFinishOnClick", true));
			idle(0);
			assertEquals(asList(), fired);

			field.openPEKbd();
			type(startedKbd(), "F");
			assertEquals(asList("finish"), fired);
			field.onDestroy();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void valuesOfTheTypedText() throws Exception {
		PEEditText field = field();
		field.initialize(attrs("values"), activity);
		field.openPEKbd();
		type(startedKbd(), "2468");
		field.setPublicKey(publicKey(rsa));
		field.setPEEncryptFactor("F1");
		// The plaintext comes back as clear text, then the argument, then the factor: 2468 +
		// 20261217 + F1.
		assertEquals("246820261217F1", decryptRsa(field.getValue("20261217")));
		field.setWEEncryptFactor("F2");
		// The WE factor replaces the PE one rather than adding to it: 2468 + t + F2.
		assertEquals("2468tF2", decryptRsa(field.getValue("t")));

		PEEditTextAttrSet sm2Type = attrs("values");
		sm2Type.encryptType = PEEditTextAttrSet.ENCRYPT_SM2;
		field.reSetEncryptType(sm2Type);
		// After switching to SM2, no value is given until an SM2 key is set; the factor F2 carries
		// over.
		assertNull(field.getValue("t"));
		field.setEncryptPublicKey(publicKey(sm2));
		assertEquals("2468tF2", decryptSm2(field.getValue("t")));

		assertEquals(PEEncryptUtil.getMd5Hash("2468"), field.getHash());
		assertEquals("2468", field.getClearText());
		assertEquals(4, field.getLength());
		assertEquals(1, field.getContentType());
		assertEquals("weak", field.getContentDegree());
		assertEquals(0, field.validity_check());
		assertEquals("PEKbdVersion:2.0.4 2017-10-10", field.getPEKbdVersion());
		field.clear();
		assertEquals("", field.getText().toString());
		assertEquals(0, field.getLength());
		field.onDestroy();
		// After onDestroy the length reads -11, as it does before initialize.
		assertEquals(-11, field.getLength());
	}

	@Test
	public void notInitialisedValues() {
		PEEditText field = field();
		// Without initialize every getter gives null or -11, and neither openPEKbd nor a tap
		// starts the keyboard.
		assertNull(field.getValue("t"));
		assertNull(field.getHash());
		assertNull(field.getClearText());
		assertNull(field.getContentDegree());
		assertEquals(-11, field.getLength());
		assertEquals(-11, field.getContentType());
		assertEquals(-11, field.validity_check());
		assertEquals(-11, field.getkbdStation());
		field.openPEKbd();
		field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void closedStationSetsNeverOpen() throws Exception {
		PEEditText field = field();
		field.initialize(attrs("never"), activity);
		// Once the station has been read as 0, this field refuses openPEKbd and taps until
		// onDestroy and a new initialize.
		assertEquals(0, field.getkbdStation());
		field.openPEKbd();
		field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertNull(shadowOf(activity).getNextStartedActivity());
		field.onDestroy();
		field.initialize(attrs("never"), activity);
		field.openPEKbd();
		assertNotNull(shadowOf(activity).getNextStartedActivity());
		field.onDestroy();
	}
}
