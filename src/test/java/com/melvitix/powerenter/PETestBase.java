/*
 * Shared Robolectric setup for the tests. Each test gets a fresh plain Activity to host the
 * fields, and startedKbd builds the keyboard screen from the last intent that Activity started.
 * tap and type feed touches to that screen's GL view at positions worked out from the number
 * layout. The RSA and SM2 key pairs decrypt what the library returns, and idle advances the main
 * looper so posted and delayed work runs.
 */
package com.melvitix.powerenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.time.Duration;
import java.util.Base64;
import javax.crypto.Cipher;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** An app's Activity, its keyboard screen fed touches, and keys to decrypt what the library sends. */
@RunWith(RobolectricTestRunner.class)
public abstract class PETestBase {
	/**
	 * Surface size used both for the renderer in startedKbd and for key positions in at().
	 */
	static final int W = 1000, H = 1000;
	/** The SOFT_KBD_NUMBER keys, not shuffled: H hide, < delete, F finish. */
	static final String[] NUMBER_ROWS = { "123", "456", "7890", "H<F" };
	/**
	 * Static, so the pairs are generated on the first setup and reused by later tests in the same
	 * JVM.
	 */
	static KeyPair rsa, sm2;
	Activity activity;

	@Before
	public void setUpActivity() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		if (rsa == null) {
			rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			KeyPairGenerator g = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
			g.initialize(new ECGenParameterSpec("sm2p256v1"));
			sm2 = g.generateKeyPair();
		}
	}

	static PEEditTextAttrSet attrs(String name) {
		PEEditTextAttrSet a = new PEEditTextAttrSet();
		a.name = name;
		a.kbdRandom = false;
		a.softkbdType = PEEditTextAttrSet.SOFT_KBD_NUMBER;
		a.minLength = 4;
		a.maxLength = 8;
		return a;
	}

	/** The keyboard screen from the intent the app started last, sized as its GL thread would. */
	ActivityController<PEKbdActivity> startedKbd() throws Exception {
		// Each call consumes the next started intent, so calls pair up with keyboard starts in
		// order.
		ActivityController<PEKbdActivity> c = Robolectric.buildActivity(PEKbdActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		// The private renderer is reached by reflection and given W by H, matching at(); idle(0)
		// then runs pending main-thread work.
		Field renderer = PEKbdActivity.class.getDeclaredField("PERenderer");
		renderer.setAccessible(true);
		((GLSurfaceView.Renderer) renderer.get(c.get())).onSurfaceChanged(null, W, H);
		idle(0);
		return c;
	}

	static void tap(Activity kbd, float x, float y) {
		// The GL view is the first child of the first child of the content view.
		View gl = ((ViewGroup) ((ViewGroup) kbd.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// DOWN and UP at the same point make one press; idle(0) then runs the work they posted.
		gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle(0);
	}

	/** Where a key of NUMBER_ROWS is on the surface. */
	static float[] at(char key) {
		for (int r = 0; r < NUMBER_ROWS.length; r++) {
			int col = NUMBER_ROWS[r].indexOf(key);
			if (col >= 0) {
				// Keys fill the bottom from 0.595 H in four equal rows, each split evenly. For 5,
				// in row 1 of three keys at column 1, x = 1.5 × 1000 / 3 = 500 and y = 595 + 1.5 ×
				// 405 / 4 = 746.875.
				return new float[] { (col + 0.5f) * W / NUMBER_ROWS[r].length(), 0.595f * H + (r + 0.5f) * 0.405f * H / 4 };
			}
		}
		throw new IllegalArgumentException("no key " + key);
	}

	static void type(ActivityController<PEKbdActivity> kbd, String keys) {
		for (char c : keys.toCharArray()) {
			tap(kbd.get(), at(c)[0], at(c)[1]);
		}
	}

	static void idle(long millis) {
		// Moves the main looper clock forward by millis and runs what falls due; 0 runs only what
		// is pending now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String publicKey(KeyPair keys) {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	static String decryptRsa(String hex) throws Exception {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
		// The library's RSA output is hex text, decoded and then decrypted with PKCS#1 padding.
		return new String(c.doFinal(Hex.decode(hex)), StandardCharsets.UTF_8);
	}

	/** SM2 ciphertext as DER: SEQUENCE { x, y, SM3 hash, ciphertext }. */
	static String decryptSm2(String hex) throws Exception {
		ASN1Sequence s = ASN1Sequence.getInstance(Hex.decode(hex));
		// Rebuilds C1C3C2 bytes for SM2Engine. 0x04, then x and y padded to 32 bytes each, form
		// the point, followed by the hash and the ciphertext.
		byte[] c1c3c2 = Arrays.concatenate(new byte[] { 4 },
				BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(s.getObjectAt(0)).getValue()),
				BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(s.getObjectAt(1)).getValue()),
				Arrays.concatenate(ASN1OctetString.getInstance(s.getObjectAt(2)).getOctets(),
						ASN1OctetString.getInstance(s.getObjectAt(3)).getOctets()));
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(false, ECUtil.generatePrivateKeyParameter(sm2.getPrivate()));
		return new String(engine.processBlock(c1c3c2, 0, c1c3c2.length), StandardCharsets.UTF_8);
	}
}
