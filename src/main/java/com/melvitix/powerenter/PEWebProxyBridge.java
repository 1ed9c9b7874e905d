/*
 * Exposes named soft keyboards to JavaScript running in a WebView through @JavascriptInterface
 * methods. Four lists hold, at the same index, each keyboard, its name, its attribute set and its
 * init flag, and every method finds a name by scanning the name list before acting on that index.
 * Attribute setters only edit the stored attribute set, which initPEKeyBoard hands to the keyboard
 * once, so they must be called before init. Length updates flow back to the page when the
 * keyboard's callback loads a javascript: URL built from a checked function name and an escaped
 * keyboard name.
 */
package com.melvitix.powerenter;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class PEWebProxyBridge extends Activity {
	/**
	 * The four lists are parallel: every add or remove touches all of them, so index i always
	 * refers to the same keyboard across them.
	 */
	private List<PEKeyBoard> PEKeyBoards; // 键盘列表
	private List<String> PEKbdName; // 键盘名称列表
	private List<PEEditTextAttrSet> PEKbdattr; // 键盘属性列表
	/**
	 * Holds the strings "True" or "False" rather than booleans; initPEKeyBoard compares them with
	 * equals.
	 */
	private List<String> PEKbdinit; // 键盘初始化列表
	private Context PEcontext;
	private WebView webView;

	public PEWebProxyBridge(Context context, WebView view) {
		super();
		PEcontext = context;
		webView = view;
		PEKeyBoards = new ArrayList<PEKeyBoard>();
		PEKbdName = new ArrayList<String>();
		PEKbdattr = new ArrayList<PEEditTextAttrSet>();
		PEKbdinit = new ArrayList<String>();
	}

	@JavascriptInterface
	public boolean createKeyBoard(String name) {
		// A null name is refused so that the name list never holds null, since every lookup calls
		// equals on the stored names.
		if (null == name) {
			return false;
		}

		// An existing name returns true without creating anything, so that keyboard and its
		// settings are kept as they were.
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				return true;
			}
		}

		// 键盘数最大值设定
		if (PEKeyBoards.size() >= 10) {
			// With ten keyboards already present, the oldest at index 0 is destroyed and dropped
			// to make room for the new name.
			PEKeyBoards.get(0).destroy();
			// The same index is removed from all four lists to keep them aligned; for example,
			// with k0..k9 present, creating k10 drops k0 and k10 lands at index 9.
			PEKeyBoards.remove(0);
			PEKbdName.remove(0);
			PEKbdattr.remove(0);
			PEKbdinit.remove(0);
		}

		PEKeyBoard keyBoard = new PEKeyBoard(PEcontext, name);
		PEEditTextAttrSet attrSet = new PEEditTextAttrSet();
		attrSet.name = name;
		PEKeyBoards.add(keyBoard);
		PEKbdName.add(name);
		PEKbdattr.add(attrSet);
		// A new keyboard starts uninitialized, so the next initPEKeyBoard call for this name
		// applies its attribute set.
		PEKbdinit.add("False");
		return true;
	}

	// 初始化键盘
	@JavascriptInterface
	public void initPEKeyBoard(String name) {
		// Initialization happens at most once per keyboard: a second call finds "True" and stops,
		// and an unknown name does nothing.
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				if (PEKbdinit.get(i).equals("True")) {
					break;
				}
				PEKeyBoards.get(i).initPESoftKeyBoard(PEKbdattr.get(i));
				PEKbdinit.set(i, "True");
				break;
			}
		}

	}

	// 设置刷新字符长度的接口
	@JavascriptInterface
	public void setUpdateInterface(String name, final String UpdateFuncName) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKeyBoards.get(i).setWebViewUpdateFuncName(UpdateFuncName);
				PEKeyBoards.get(i).setUpdateInterface(new PEKeyBoardUpdateInterface() {
					@Override
					public void update(String Funcname, String kbdname, int length) {
						// The function name is placed into the script text without quoting, so
						// anything that is not a plain dotted identifier is dropped instead of
						// being run.
						if (!isFunctionName(Funcname)) {
							return;
						}
						// For example, function "app.onLen", keyboard "pwd 1" and length 3 produce
						// javascript:app.onLen("pwd 1",3).
						webView.loadUrl("javascript:" + Funcname + "(\"" + jsStringContent(kbdname)
								+ "\"," + length + ")");
					}
				});
				break;
			}
		}
	}

	/**
	 * Accepts dot-separated segments whose first character is a letter, '_' or '$' and whose later
	 * characters may also be digits. "a.b1" passes, while "1a", "a..b" and "a." fail, the last
	 * because a trailing dot leaves segmentStart true. Character.isLetter also accepts non-ASCII
	 * letters.
	 */
	private static boolean isFunctionName(String funcName) {
		if (funcName == null || funcName.length() == 0) {
			return false;
		}
		boolean segmentStart = true;
		for (int i = 0; i < funcName.length(); i++) {
			char c = funcName.charAt(i);
			if (c == '.') {
				if (segmentStart) {
					return false;
				}
				segmentStart = true;
			} else if (c == '_' || c == '$' || Character.isLetter(c)
					|| (!segmentStart && Character.isDigit(c))) {
				segmentStart = false;
			} else {
				return false;
			}
		}
		return !segmentStart;
	}

	private static String jsStringContent(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '_' || c == '-' || c == ' ') {
				sb.append(c);
			} else {
				// A char is at most 0xFFFF, so four hex digits always suffice; a character outside
				// that range arrives as two surrogate units that are escaped separately.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	// 销毁键盘
	@JavascriptInterface
	public void destroyKeyBoard(String name) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKeyBoards.get(i).destroy();
				PEKeyBoards.remove(i);
				PEKbdName.remove(i);
				PEKbdattr.remove(i);
				PEKbdinit.remove(i);
				// Stopping at the first match is enough because createKeyBoard never stores the
				// same name twice.
				break;
			}
		}
	}

	// 打开键盘
	@JavascriptInterface
	public void openKeyBoard(String name) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKeyBoards.get(i).openPEKbd();
				break;
			}
		}
	}

	// 清除键盘的内容
	@JavascriptInterface
	public void clearKeyBoard(String name) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKeyBoards.get(i).clear();
				break;
			}
		}
	}

	// 获取加密值
	@JavascriptInterface
	public String getValue(String name, String timeStamp) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				return PEKeyBoards.get(i).getValue(timeStamp);
			}
		}
		// An unknown name yields null rather than a value.
		return null;
	}

	// 设置键盘类型
	@JavascriptInterface
	public void setKeyBoardType(String name, short softkbdType) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				// Like the setters that follow, this only changes the stored attribute set; an
				// unknown name is ignored silently.
				PEKbdattr.get(i).softkbdType = softkbdType;
				break;
			}
		}
	}

	// 设置键盘是否随机
	@JavascriptInterface
	public void setKeyBoardRandom(String name, boolean kbdRandom) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKbdattr.get(i).kbdRandom = kbdRandom;
				break;
			}
		}
	}

	// 设置键盘模式
	@JavascriptInterface
	public void setKeyBoardMode(String name, short softkbdMode) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKbdattr.get(i).softkbdMode = softkbdMode;
				break;
			}
		}
	}

	// 设置加密方案
	@JavascriptInterface
	public void setEncryptType(String name, int encryptType) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKbdattr.get(i).encryptType = encryptType;
				break;
			}
		}
	}

	// 设置输入框的最大输入位数
	@JavascriptInterface
	public void setMaxLength(String name, int maxLength) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKbdattr.get(i).maxLength = maxLength;
				break;
			}
		}
	}

	// 设置输入框的最小输入位数
	@JavascriptInterface
	public void setMinLength(String name, int minLength) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKbdattr.get(i).minLength = minLength;
				break;
			}
		}
	}

	// 设置键盘是否开启震动
	@JavascriptInterface
	public void setKeyBoardVibrator(String name, boolean kbdVibrator) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKbdattr.get(i).kbdVibrator = kbdVibrator;
				break;
			}
		}
	}

	// 设置打开键盘的时候是否清空
	@JavascriptInterface
	public void setClearWhenOpenKbd(String name, boolean clearWhenOpenKbd) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKbdattr.get(i).clearWhenOpenKbd = clearWhenOpenKbd;
				break;
			}
		}
	}

	// 是否需要当输入字符达到最大长度时自动关闭键盘
	@JavascriptInterface
	public void setWhenMaxCloseKbd(String name, boolean WhenMaxCloseKbd) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKbdattr.get(i).whenMaxCloseKbd = WhenMaxCloseKbd;
				break;
			}
		}
	}

	// 设置键盘输入框的输入种类
	@JavascriptInterface
	public void setAccept(String name, String accept) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKbdattr.get(i).accept = accept;
				break;
			}
		}
	}

	// -----------------------------------Get
	// 获取摘要值
	@JavascriptInterface
	public String getKeyBoardHash(String name) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				return PEKeyBoards.get(i).getHash();
			}
		}
		return null;
	}

	// 获取输入的位数
	@JavascriptInterface
	public int getLength(String name) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				return PEKeyBoards.get(i).getLength();
			}
		}
		// -11 marks an unknown name here, in validity_check and in getContentType.
		return -11;
	}

	// 验证输入值格式是否合法
	@JavascriptInterface
	public int validity_check(String name) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				return PEKeyBoards.get(i).validity_check();
			}
		}
		return -11;
	}

	// 设置加密因子
	@JavascriptInterface
	public void setEncryptFactor(String name, String EncryptFactor) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				// The encrypt factor, like the public key below, goes straight to the keyboard
				// rather than into the attribute set, so it does not depend on when initPEKeyBoard
				// runs.
				PEKeyBoards.get(i).setWEEncryptFactor(EncryptFactor);
				break;
			}
		}
	}

	// 传公钥
	@JavascriptInterface
	public void onSetPublicKey(String name, String PublicKey) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				PEKeyBoards.get(i).setPublicKey(PublicKey);
				break;
			}
		}
	}

	// 获取值类型
	@JavascriptInterface
	public int getContentType(String name) {
		for (int i = 0; i < PEKeyBoards.size(); i++) {
			if (PEKbdName.get(i).equals(name)) {
				return PEKeyBoards.get(i).getContentType();
			}
		}
		return -11;
	}
}
