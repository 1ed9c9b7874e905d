/*
 * Tests PEKeyBoard directly. A board built with a name is initialized from an attribute set,
 * opened and typed into through PEKbdActivity, and it reports each change's length to its update
 * interface.
 */
package com.melvitix.powerenter;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PEKeyBoardTest extends PETestBase {

	private PEKeyBoard keyBoard(String name, List<Integer> updates) {
		PEKeyBoard kb = new PEKeyBoard(activity, name);
		PEEditTextAttrSet a = attrs("other");
		// initPESoftKeyBoard writes the board's own name into the attribute set, replacing other.
		assertTrue(kb.initPESoftKeyBoard(a));
		assertEquals(name, a.name);
		kb.setUpdateInterface((func, kbdname, length) -> updates.add(length));
		return kb;
	}

	@Test
	public void keyBoardKeysHashesAndCloses() throws Exception {
		List<Integer> updates = new ArrayList<>();
		PEKeyBoard kb = keyBoard("alone", updates);
		kb.openPEKbd();
		ActivityController<PEKbdActivity> screen = startedKbd();
		type(screen, "1357");
		String key = publicKey(rsa);
		// The key must be prefixed by the MD5 of BOCMB plus the key; the MD5 of the key alone is
		// refused.
		assertEquals("MD5's Encrypt failed", kb.setPublicKeyWithMD5(PEEncryptUtil.getMd5Hash(key) + key));
		assertEquals("Success", kb.setPublicKeyWithMD5(PEEncryptUtil.getMd5Hash("BOCMB" + key) + key));
		assertEquals("1357t", decryptRsa(kb.getValue("t")));
		kb.setEncryptPublicKey(publicKey(sm2));
		kb.reSetEncryptType(PEEditTextAttrSet.ENCRYPT_SM2);
		kb.setWEEncryptFactor("E");
		// After switching to SM2 with an SM2 key, the WE factor E is appended: 1357 + t + E.
		assertEquals("1357tE", decryptSm2(kb.getValue("t")));
		assertEquals("weak", kb.getContentDegree());

		kb.closePEKbd();
		// After closePEKbd the stale screen still takes the 9, making length 5, but the update
		// interface last reported 4.
		type(screen, "9");
		assertEquals(5, kb.getLength());
		assertEquals(4, (int) updates.get(updates.size() - 1));
		kb.destroy();
		// After destroy the length is -1, the hash is null, and setPublicKey answers Not initial.
		assertEquals(-1, kb.getLength());
		assertNull(kb.getHash());
		assertEquals("Not initial", kb.setPublicKey(key));
	}

	@Test
	public void typingWithoutAnUpdateInterface() throws Exception {
		PEKeyBoard kb = new PEKeyBoard(activity, "quiet");
		kb.initPESoftKeyBoard(attrs("quiet"));
		kb.openPEKbd();
		type(startedKbd(), "12");
		assertEquals(2, kb.getLength());
	}

	@Test
	public void specialRespondRegionsAreBoundedAndClose() throws Exception {
		PEKeyBoard kb = keyBoard("region", new ArrayList<>());
		// A region is refused until the state is on, and also for index 0 or 6, a start past its
		// end, past 1 in the first pair or past 0.5 in the second.
		assertFalse(kb.setSpecialRespondRegion(1, true, 0f, 1f, 0f, 0.5f));
		kb.setSpecialRespondState(true);
		assertFalse(kb.setSpecialRespondRegion(0, true, 0f, 1f, 0f, 0.5f));
		assertFalse(kb.setSpecialRespondRegion(6, true, 0f, 1f, 0f, 0.5f));
		assertFalse(kb.setSpecialRespondRegion(1, true, 0.6f, 0.4f, 0f, 0.5f));
		assertFalse(kb.setSpecialRespondRegion(1, true, 0f, 1.1f, 0f, 0.5f));
		assertFalse(kb.setSpecialRespondRegion(1, true, 0f, 1f, 0f, 0.6f));
		assertTrue(kb.setSpecialRespondRegion(5, true, 0f, 1f, 0.2f, 0.5f));
		kb.openPEKbd();
		ActivityController<PEKbdActivity> screen = startedKbd();
		// The tap at 500, 300 is 0.5, 0.3 of the surface, inside region 5, whose flag true closes
		// the keyboard.
		tap(screen.get(), 500, 300);
		assertTrue(screen.get().isFinishing());
	}
}
