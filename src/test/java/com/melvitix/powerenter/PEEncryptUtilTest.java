/*
 * Tests PEEncryptUtil's static helpers and each PEJNILib entry point of a keyboard named jni. That
 * keyboard is set up as a W by H number keyboard and fed raw touch events at the key positions
 * from at().
 */
package com.melvitix.powerenter;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class PEEncryptUtilTest extends PETestBase {

	@Test
	public void encryptUtilHelpers() throws Exception {
		assertEquals("900150983CD24FB0D6963F7D28E17F72", PEEncryptUtil.getMd5Hash("abc"));
		// The RSA key set on a PEJNILib is then used by PEEncryptUtil's RSA helpers; the standard
		// form appends its second argument.
		new PEJNILib("util").setPublicKeyType(publicKey(rsa));
		assertEquals("secret", decryptRsa(PEEncryptUtil.getRsaEcrypt("secret")));
		assertEquals("secret20261217", decryptRsa(PEEncryptUtil.getStandardEcrypt("secret", "20261217")));
		String des = PEEncryptUtil.getDesKey();
		assertTrue(des.matches("[0-9A-F]{16}"));
		// The DES key is 16 hex digits and stays the same across calls, while each calc factor is
		// 32 new hex digits.
		assertEquals(des, PEEncryptUtil.getDesKey());
		String factor = PEEncryptUtil.getCalcFactor();
		assertTrue(factor.matches("[0-9A-F]{32}"));
		assertNotEquals(factor, PEEncryptUtil.getCalcFactor());
		assertEquals(0, PEEncryptUtil.imageResourceDestroy());
	}

	@Test
	public void everyJNILibMethodReachesTheNativeLibrary() throws Exception {
		PEJNILib kbd = new PEJNILib("jni");
		kbd.setSoftKbdType(PEEditTextAttrSet.SOFT_KBD_NUMBER);
		kbd.setKbdRandom(false);
		kbd.setKbdAphlaRandom(true);
		kbd.setKbdNumberRandom(false);
		kbd.setKbdSignRandom(true);
		kbd.setSoftKbdMode(PEEditTextAttrSet.SOFT_KBD_MODE_KDOWN_NOCHANGE);
		kbd.setMaxLength(8);
		kbd.setMinLength(6);
		kbd.setAcceptType("[:digit:]");
		kbd.setEncryptType(PEEditTextAttrSet.ENCRYPT_STANDARD);
		kbd.setEncryptFactor("x");
		kbd.setFinishLoginButton(0);
		kbd.setSpecialRespondState(false);
		kbd.setSpecialRespondRigion(1, true, 0f, 1f, 0f, 0.5f);
		kbd.surfaceCreated();
		kbd.setKbdhoveType(0, W, H);
		kbd.surfaceChanged(W, H);
		kbd.drawFrame();
		// Code map 1928 turns 1 into 9 and 2 into 8, so typing 123456 gives 983456; each
		// touch-down returns -1.
		kbd.setCodemap(1, "1928");
		for (char c : "123456".toCharArray()) {
			assertEquals(-1, kbd.touchEvent(0, at(c)[0], at(c)[1]));
			kbd.touchEvent(1, at(c)[0], at(c)[1]);
		}
		assertEquals("983456", kbd.getClearText());
		assertEquals(6, kbd.getPlaintextLenght());
		assertEquals(0, kbd.plaintextValidityCheck());
		assertEquals(1, kbd.getContentType());
		assertEquals("strong", kbd.getNumberPasswordDegree());
		assertEquals(PEJNILib.getTextMD5Hash("983456"), kbd.getPlainHash());

		// Without a key, or with a bad one, getCiphertext gives null and the reason is read from
		// getLastErrorInfor.
		assertNull(kbd.getCiphertext("t"));
		assertEquals("no public key", kbd.getLastErrorInfor());
		kbd.setPublicKeyType("bad");
		kbd.setsm2PublicKey("bad");
		assertNull(kbd.getCiphertext("t"));
		assertEquals("bad public key", kbd.getLastErrorInfor());

		File file = File.createTempFile("powerenter", ".txt");
		Files.write(file.toPath(), "abc".getBytes());
		// A file's salted hash equals the text hash of its content plus the salt: abc + F.
		assertEquals(PEJNILib.getTextMD5Hash("abcF"), PEJNILib.getFileMD5Hash(file.getPath(), "F"));
		kbd.textureDestroy();
		kbd.clearPlaintext();
		assertEquals("", kbd.getClearText());
		assertEquals("weak", kbd.getContentDegree());
		kbd.onDestroy();
		// After onDestroy a new PEJNILib under the same name starts with length 0.
		assertEquals(0, new PEJNILib("jni").getPlaintextLenght());
	}
}
