/*
 * Tests PEWebProxyBridge, which manages named keyboards for a WebView page. Each board is created
 * and configured by name, initialized, opened and typed into. The bridge reports changes by
 * loading a javascript: URL that calls the page function named in setUpdateInterface.
 */
package com.melvitix.powerenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.junit.Test;

public class PEWebProxyBridgeTest extends PETestBase {

	private WebView webView;

	/**
	 * Creates and configures the board but leaves initPEKeyBoard to each test.
	 */
	private PEWebProxyBridge bridge(String name) {
		webView = new WebView(activity);
		PEWebProxyBridge bridge = new PEWebProxyBridge(activity, webView);
		bridge.createKeyBoard(name);
		bridge.setKeyBoardType(name, PEEditTextAttrSet.SOFT_KBD_NUMBER);
		bridge.setKeyBoardRandom(name, false);
		bridge.setMinLength(name, 4);
		return bridge;
	}

	@Test
	public void keyboardsAreCappedAndInitialisedOnce() throws Exception {
		PEWebProxyBridge bridge = bridge("cap0");
		for (int i = 1; i <= 10; i++) {
			// Ten more boards beside cap0 are accepted; a null name is refused.
			assertTrue(bridge.createKeyBoard("cap" + i));
		}
		assertFalse(bridge.createKeyBoard(null));
		// cap0, configured but not initialized, reads -11, while cap1, only created, reads -1.
		assertEquals(-11, bridge.getLength("cap0"));
		assertEquals(-1, bridge.getLength("cap1"));

		bridge.setKeyBoardType("cap1", PEEditTextAttrSet.SOFT_KBD_NUMBER);
		bridge.setKeyBoardRandom("cap1", false);
		bridge.setMaxLength("cap1", 3);
		bridge.initPEKeyBoard("cap1");
		// The second setMaxLength and initPEKeyBoard have no effect: max length 3 stays, so five
		// keys give length 3.
		bridge.setMaxLength("cap1", 6);
		bridge.initPEKeyBoard("cap1");
		bridge.setUpdateInterface("cap1", "f");
		bridge.openKeyBoard("cap1");
		type(startedKbd(), "12345");
		assertEquals(3, bridge.getLength("cap1"));
		bridge.destroyKeyBoard("cap1");
		assertEquals(-11, bridge.getLength("cap1"));
	}

	@Test
	public void typingCallsThePageUpdateFunction() throws Exception {
		PEWebProxyBridge bridge = bridge("page");
		bridge.initPEKeyBoard("page");
		bridge.setUpdateInterface("page", "pe.onChanged");
		bridge.openKeyBoard("page");
		type(startedKbd(), "73");
		// The page function is called with the quoted board name and the current length.
		assertEquals("javascript:pe.onChanged(\"page\",2)", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void badUpdateFunctionNamesAreRefused() throws Exception {
		PEWebProxyBridge bridge = bridge("refuse");
		bridge.initPEKeyBoard("refuse");
		// Names with a leading digit, an empty or trailing segment, call syntax, or nothing at all
		// are refused, so no URL is loaded.
		for (String name : new String[] { "1f", "a..b", "a.", "f(1);g", "" }) {
			bridge.setUpdateInterface("refuse", name);
			bridge.openKeyBoard("refuse");
			type(startedKbd(), "1");
			assertNull(name, shadowOf(webView).getLastLoadedUrl());
		}
	}

	@Test
	public void pageReadsTheTypedValue() throws Exception {
		PEWebProxyBridge bridge = bridge("value");
		bridge.setEncryptType("value", PEEditTextAttrSet.ENCRYPT_STANDARD_PKCS1);
		bridge.initPEKeyBoard("value");
		bridge.setUpdateInterface("value", "f");
		bridge.openKeyBoard("value");
		type(startedKbd(), "1029");
		String key = publicKey(rsa);
		bridge.onSetPublicKey("value", "0123456789ABCDEF0123456789ABCDEF" + key);
		// A 32-character prefix that is not the expected MD5 is refused, and getValue then gives
		// null.
		assertNull(bridge.getValue("value", "t"));
		bridge.onSetPublicKey("value", PEEncryptUtil.getMd5Hash("BOCMB" + key) + key);
		bridge.setEncryptFactor("value", "EF");
		assertEquals("1029tEF", decryptRsa(bridge.getValue("value", "t")));
		assertEquals(PEEncryptUtil.getMd5Hash("1029"), bridge.getKeyBoardHash("value"));
		assertEquals(4, bridge.getLength("value"));
		assertEquals(0, bridge.validity_check("value"));
		assertEquals(1, bridge.getContentType("value"));
		bridge.clearKeyBoard("value");
		// clearKeyBoard's effect shows only after idle(0); it also calls the page function with
		// length 0.
		idle(0);
		assertEquals(0, bridge.getLength("value"));
		assertEquals("javascript:f(\"value\",0)", shadowOf(webView).getLastLoadedUrl());

		// An unknown board name gives null or -11.
		assertNull(bridge.getValue("none", "t"));
		assertNull(bridge.getKeyBoardHash("none"));
		assertEquals(-11, bridge.validity_check("none"));
		assertEquals(-11, bridge.getContentType("none"));
	}
}
