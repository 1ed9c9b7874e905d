/*
 * A masked password field. Its plaintext lives in a PEJNILib object, and the view only shows one
 * mask character per plaintext character. The system input method is kept hidden. A tap, or
 * openPEKbd, starts PEKbdActivity with a Bundle of display settings. initialize must run first;
 * until then most methods return null or -11, or do nothing. initialize registers a receiver for
 * the keyboard's broadcasts. It redraws the mask, scrolls the activity's content view, replays
 * taps and calls at most one registered listener. onDestroy unregisters that receiver and releases
 * PeKbd, which allows initialize to run again.
 */
package com.melvitix.powerenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

public class PEEditText extends EditText {

	/**
	 * Holds the set passed to initialize. Most of its values are also copied into the fields
	 * below, and createKbdAttrSet reads those copies, not attr.
	 */
	private PEEditTextAttrSet attr;// 编辑框所有属性
	/**
	 * Gates nearly every public method. It becomes true in initialize and false again in
	 * onDestroy.
	 */
	private boolean initial = false;// 初始化标志
	private PEJNILib PeKbd;
	/*
	 * 软键盘状态 kbdStation=1软键盘打开状态 kbdStation=0软键盘关闭状态
	 */
	private int kbdStation = 0;
	// 属性设置传入软键盘界面
	private String saEditTextName;
	private int textColor;
	private boolean vibrator, clearWhenOpenKbd, whenMaxCloseKbd,
			immersiveStyle, touchTransparentClosed, NeverOpen;
	private short softkbdType;
	private int maxLength;
	public Context Pecontext;

	// 掩码字符
	private char charMark;
	/**
	 * Every instance filters on this same action, so onReceive tells fields apart only by the
	 * PEKbdName extra.
	 */
	private String receiveAction = "com.melvitix.powerenter.action.Send_msg";

	private MyReceiver receiver;

	/**
	 * Each listener pairs with a flag that its setter turns on. onReceive calls a listener only
	 * when its flag is true.
	 */
	private PEKeyBoardDown keyboardMaxDown, keyboardFinishDown,
			keyboardLoginDown, keyboardBottomDown;
	private boolean kbdMaxDown = false, kbdFinishDown = false,
			kbdLoginDown = false, kbdBottomDown = false;

	public void setTextMaxKbdDownListener(PEKeyBoardDown kbdDown) {
		keyboardMaxDown = kbdDown;
		kbdMaxDown = true;
	}

	public void setClickFinishKbdDownListener(PEKeyBoardDown kbdDown) {
		keyboardFinishDown = kbdDown;
		kbdFinishDown = true;
	}

	public void setClickLoginKbdDownListener(PEKeyBoardDown kbdDown) {
		keyboardLoginDown = kbdDown;
		kbdLoginDown = true;
	}

	public void setClickBottomButtonListener(PEKeyBoardDown kbdDown) {
		keyboardBottomDown = kbdDown;
		kbdBottomDown = true;
	}

	// 判断EditText是否在ScrollView内
	private boolean inScrollView = false;

	/**
	 * Each constructor stores the context. Later it registers and unregisters the receiver, looks
	 * up the input method service and starts PEKbdActivity.
	 */
	public PEEditText(Context context) {
		super(context);
		Pecontext = context;
	}

	public PEEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		Pecontext = context;
	}

	public PEEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Pecontext = context;
	}

	/*
	 * 初始化PEEditText参数
	 */
	public void initialize(PEEditTextAttrSet attrs) {
		// A second call is ignored until onDestroy clears initial, so applying new attributes
		// needs onDestroy first.
		if (initial) {
			return;
		}
		NeverOpen = false;// NeverOpen为true时编辑框不能再被点开
		attr = attrs;

		// The PEJNILib object is created with the field's name and keeps the plaintext. The view's
		// text only ever holds mask characters.
		PeKbd = new PEJNILib(attr.name);
		setSingleLine(true);
		setTextColor(attr.textColor);
		PeKbd.setEncryptType(attr.encryptType);
		PeKbd.setSoftKbdType(attr.softkbdType);
		PeKbd.setKbdRandom(attr.kbdRandom);
		PeKbd.setMaxLength(attr.maxLength);
		PeKbd.setMinLength(attr.minLength);
		PeKbd.setSoftKbdMode(attr.softkbdMode);
		PeKbd.setAcceptType(attr.accept);
		charMark = attr.maskchar;
		inScrollView = attr.inScrollView;
		saEditTextName = attr.name;
		textColor = attr.textColor;
		vibrator = attr.kbdVibrator;
		softkbdType = attr.softkbdType;
		clearWhenOpenKbd = attr.clearWhenOpenKbd;
		whenMaxCloseKbd = attr.whenMaxCloseKbd;
		maxLength = attr.maxLength;
		immersiveStyle = attr.immersiveStyle;
		touchTransparentClosed = attr.touchTransprtClosed;
		initial = true;
		// Draws as many mask characters as PeKbd already holds plaintext characters.
		onSetContentWithMask();

		// 注册广播接收器，接收来自软键盘的消息
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(receiveAction);
		registerKbdReceiver(Pecontext, receiver, filter);
	}

	static void registerKbdReceiver(Context context, BroadcastReceiver receiver,
			IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED, available from Android 13, limits delivery to broadcasts sent
		// from within this app; before it, the app's own signature permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, context.getPackageName()
					+ ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	private Activity mActivity;
	private View mView;
	private boolean initialWithActivity = false;// 是否调用过带Activity的初始化方法
	/**
	 * Stays 0 unless the Activity overload of initialize sets it. With 0, StartInfo scrolls only
	 * when the field reaches below the bottom of the screen, which makes height negative.
	 */
	private int keyheight; // 软键盘最大高度
	/**
	 * Written only in the StartInfo branch of onReceive. The Activity overload of initialize
	 * declares a local with the same name.
	 */
	private int height;// 编辑框及其下边距长度
	private float keyheightratio;
	// 软键盘弹出或关闭时是否自动移动界面
	public boolean whetherAutoMove = true;

	// 获得状态栏高度
	private int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int resourceId = 0, statusBarHeight = 0;
		// Reads the platform's internal status_bar_height dimension through reflection and
		// converts it to pixels. Any failure is printed and gives 0.
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			resourceId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Does the same setup as the one-argument initialize, then records the activity, its content
	 * view and the keyboard height used for auto-scroll.
	 */
	public void initialize(PEEditTextAttrSet attrs, Activity activity) {
		if (initial) {
			return;
		}
		attr = attrs;
		// NeverOpen为true时编辑框不能再被点开
		NeverOpen = false;

		PeKbd = new PEJNILib(attr.name);
		setSingleLine(true);
		setTextColor(attr.textColor);
		PeKbd.setEncryptType(attr.encryptType);
		PeKbd.setSoftKbdType(attr.softkbdType);
		PeKbd.setKbdRandom(attr.kbdRandom);
		PeKbd.setMaxLength(attr.maxLength);
		PeKbd.setMinLength(attr.minLength);
		PeKbd.setSoftKbdMode(attr.softkbdMode);
		PeKbd.setAcceptType(attr.accept);
		charMark = attr.maskchar;
		inScrollView = attr.inScrollView;
		saEditTextName = attr.name;
		textColor = attr.textColor;
		vibrator = attr.kbdVibrator;
		softkbdType = attr.softkbdType;
		clearWhenOpenKbd = attr.clearWhenOpenKbd;
		whenMaxCloseKbd = attr.whenMaxCloseKbd;
		maxLength = attr.maxLength;
		immersiveStyle = attr.immersiveStyle;
		touchTransparentClosed = attr.touchTransprtClosed;
		initial = true;
		onSetContentWithMask();

		// 注册广播接收器，接收来自软键盘的消息
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(receiveAction);
		registerKbdReceiver(Pecontext, receiver, filter);

		mActivity = activity;
		// mView is the activity's content frame, so scrollTo on it shifts the whole layout.
		mView = activity.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// initialWithActivity gates the scroll and touch-forwarding branches in MyReceiver.
		initialWithActivity = true;
		WindowManager wm = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Example: a 1080x1920 display with a 72 px status bar gives ratio 1080/1848 ≈ 0.584 and
		// keyheightratio ≈ 0.368. That lies inside the clamp range of 0.3 to 0.5.
		float ratio = (float) width / (height - getStatusBarHeight());
		keyheightratio = 0.63f * ratio;
		if (keyheightratio > 0.5f) {
			keyheightratio = 0.5f;
		}
		if (keyheightratio < 0.3f) {
			keyheightratio = 0.3f;
		}
		// In portrait, 1920 px × 0.368 gives keyheight 706. In landscape, a 1080 px height ×
		// 0.5625 gives 607. A square display matches neither branch, so keyheight stays 0.
		if (mActivity.getResources().getDisplayMetrics().heightPixels > mActivity
				.getResources().getDisplayMetrics().widthPixels) {
			keyheight = (int) (mActivity.getResources().getDisplayMetrics().heightPixels * keyheightratio);
		} else if (mActivity.getResources().getDisplayMetrics().heightPixels < mActivity
				.getResources().getDisplayMetrics().widthPixels) {
			keyheight = (int) (mActivity.getResources().getDisplayMetrics().heightPixels * 0.5625);
		}

	}

	/**
	 * Activity销毁时，影响控件的状态，请务必在响应Activity的onDestroy()方法中，调用本接口销毁控件。
	 */
	public void onDestroy() {
		// The guard keeps the receiver from being unregistered when it was never registered, since
		// unregisterReceiver throws in that case.
		if (initial) {
			Pecontext.unregisterReceiver(receiver);
			PeKbd.onDestroy();
			initial = false;
			initialWithActivity = false;
		}
	}

	// 焦点变化时隐藏系统输入法
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Either way the system input method is hidden. Only cursor visibility follows focus.
		if (focused) {
			InputMethodManager inputMgr = (InputMethodManager) Pecontext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(this.getWindowToken(), 0);
			this.setCursorVisible(true);
		} else {
			InputMethodManager inputMgr = (InputMethodManager) Pecontext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(this.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			this.setCursorVisible(false);
		}
	}

	// 触摸事件，打开安全键盘
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before initialize, every touch is consumed and nothing else runs, not even
		// super.onTouchEvent.
		if (!initial)
			return true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP: {
			// NeverOpen is set by getkbdStation while the keyboard is closed. Once set, it blocks
			// taps from reopening the keyboard.
			if (NeverOpen)
				return true;
			else
				kbdStation = 1;
			if (inScrollView) {
				// The ScrollView path waits 100 ms on a Handler bound to the current thread's
				// looper. Only then does it clear, mask and start PEKbdActivity.
				new Handler().postDelayed(new Runnable() {
					public void run() {

						if (clearWhenOpenKbd) {
							PeKbd.clearPlaintext();
						}
						onSetContentWithMask();
						Intent msg = new Intent(Pecontext, PEKbdActivity.class);
						msg.putExtras(createKbdAttrSet());
						Pecontext.startActivity(msg);
					}
				}, 100);// 此处延时0.1秒

			} else {
				if (clearWhenOpenKbd) {
					PeKbd.clearPlaintext();
				}
				onSetContentWithMask();
				Intent msg = new Intent(Pecontext, PEKbdActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when Pecontext is not an
				// Activity.
				msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				msg.putExtras(createKbdAttrSet());
				Pecontext.startActivity(msg);
			}
		}
		}
		// Runs for every action. super places the caret, the selection is then forced to the end,
		// and the system input method is hidden again. Returning true keeps the rest of the
		// gesture coming to this view.
		super.onTouchEvent(event);
		setSelection(length());
		InputMethodManager inputMgr = (InputMethodManager) Pecontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(this.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		return true;
	}

	/**
	 * 编程方式，打开安全键盘
	 */
	public void openPEKbd() {
		// Takes the same steps as the direct touch path, minus the touch handling and the
		// ScrollView delay.
		if (!initial)
			return;
		if (NeverOpen)
			return;
		else
			kbdStation = 1;
		if (clearWhenOpenKbd) {
			PeKbd.clearPlaintext();
		}
		onSetContentWithMask();
		Intent msg = new Intent(Pecontext, PEKbdActivity.class);
		msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		msg.putExtras(createKbdAttrSet());
		Pecontext.startActivity(msg);
	}

	/**
	 * 编程方式，收起安全键盘
	 */
	public void closePEKbd() {
		if (!initial)
			return;
		onSetContentWithMask();
		// The broadcast carries this field's name and a ClosePeKbd tag. kbdStation is not changed
		// here; only a CloseInfo message in MyReceiver resets it.
		Intent msg = new Intent();
		msg.setAction("com.melvitix.powerenter.action.Close_msg");
		msg.putExtra("PEKbdName", saEditTextName);
		msg.putExtra("PEKbdInfo", "ClosePeKbd");
		Pecontext.sendBroadcast(msg);
	}

	/*
	 * 为软键盘设置属性建立bundle
	 */
	public Bundle createKbdAttrSet() {
		// Only display and behaviour settings go in the bundle. Encryption type, randomness,
		// length limits and the accept pattern were given to PeKbd in initialize instead.
		Bundle b = new Bundle();
		b.putString("saEditTextName", saEditTextName);
		b.putBoolean("kbdVibrator", vibrator);
		b.putInt("textColor", textColor);
		b.putShort("softkbdType", softkbdType);
		b.putBoolean("clearWhenOpenKbd", clearWhenOpenKbd);
		b.putBoolean("whenMaxCloseKbd", whenMaxCloseKbd);
		b.putInt("maxLength", maxLength);
		b.putBoolean("immersiveStyle", immersiveStyle);
		b.putBoolean("touchTransparentClosed", touchTransparentClosed);
		return b;
	}

	/**
	 * 获取编辑框明文字段
	 * <p>
	 * 请注意，此接口仅返回编辑框内的明文内容，并且是供开发者自用的未加密字符串，绝不应该出现在交易报文中，请开发者注意
	 * </p>
	 * 
	 * @return 明文字符串;null:未初始化
	 */
	public String getClearText() {
		if (!initial) {
			return null;
		}
		return PeKbd.getClearText();
	}

	/*
	 * 按明文长度重置掩码字符串
	 */
	private void onSetContentWithMask() {
		// Example: with maskchar '*' and a plaintext length of 4, the text becomes "****". A
		// length of 0 leaves it empty.
		setText("");
		String maskString = String.valueOf(charMark);

		for (int i = 0; i < PeKbd.getPlaintextLenght(); i++) {
			append(maskString, 0, 1);
		}
	}

	/**
	 * 获取明文的哈希值
	 * 
	 * @return 明文的哈希值 null:未初始化
	 */
	public String getHash() {
		if (!initial) {
			return null;
		}
		return PeKbd.getPlainHash();
	}

	/**
	 * 重设加密方式
	 * 
	 * @param attrs
	 */
	public void reSetEncryptType(PEEditTextAttrSet attrs) {
		// Only encryptType is taken from the given set. Other fields are ignored and attr is not
		// replaced.
		if (initial) {
			PeKbd.setEncryptType(attrs.encryptType);
		}
	}

	/**
	 * 获取控件密文
	 * 
	 * @return 密文字符串;null:未初始化
	 */
	public String getValue(String timestamp) {
		if (!initial) {
			return null;
		}
		// The timestamp is passed unchanged to PeKbd.getCiphertext.
		return PeKbd.getCiphertext(timestamp);
	}

	/**
	 * This setter and the two factor setters below do nothing before initialize, so call them
	 * after it.
	 */
	public void setPublicKey(String publicKey) {
		if (initial) {
			PeKbd.setPublicKeyType(publicKey);
		}
	}

	public void setPEEncryptFactor(String strEncFactor) {
		if (initial) {
			PeKbd.setEncryptFactor(strEncFactor);
		}
	}

	/**
	 * Has the same effect as setPEEncryptFactor: both forward to PeKbd.setEncryptFactor.
	 */
	public void setWEEncryptFactor(String factor) {
		if(!initial) {
			return ;
		}
		PeKbd.setEncryptFactor(factor);
	}

	/**
	 * 校验明文是否合法
	 * 
	 * @return 校验结果;-11:未初始化
	 */
	public int validity_check() {
		// -11 is the shared code for "not initialized", also returned by getkbdStation, getLength
		// and getContentType.
		if (!initial)
			return -11;
		return PeKbd.plaintextValidityCheck();
	}

	/*
	 * 得到软键盘当前状态(1是打开状态，0是关闭状态；-11为未初始化)
	 */
	public int getkbdStation() {
		if (!initial) {

			return -11;
		} else {
			if (kbdStation == 1) {
				return kbdStation;
			} else if (kbdStation == 0) {
				NeverOpen = true;// 其它键盘界面关闭后不能再次点击该编辑框再次打开键盘
			}
			return kbdStation;
		}

	}

	/**
	 * 清空编辑框明文、密文
	 */
	public void clear() {
		if (initial) {
			// Empties both the visible mask and PeKbd's plaintext. No broadcast is sent.
			this.setText("");
			PeKbd.clearPlaintext();
		}
	}

	/**
	 * 获取编辑框内输入密码长度
	 * 
	 * @return 内容长度;-11:未初始化
	 */
	public int getLength() {
		if (!initial) {
			return -11;
		}
		// Counts plaintext characters, which matches the number of mask characters shown.
		return PeKbd.getPlaintextLenght();
	}

	/**
	 * 获取输入内容类型
	 * 
	 * @return 内容类型;-11:未初始化
	 */
	public int getContentType() {
		if (!initial) {
			return -11;
		}

		return PeKbd.getContentType();
	}

	/**
	 * 获取输入内容的强度描述
	 * 
	 * @return 强度描述;null:未初始化
	 */
	public String getContentDegree() {
		if (!initial)
			return null;
		return PeKbd.getContentDegree();
	}

	public void setEncryptPublicKey(String sm2PublicKey) {
		if (initial) {
			PeKbd.setsm2PublicKey(sm2PublicKey);
		}
	}

	public void setFinishLoginButton(int setButton) {
		if (initial) {
			PeKbd.setFinishLoginButton(setButton);
		}
	}

	/**
	 * 将byte数组转换为16进制字符串
	 * 
	 * @param b
	 *            byte数组
	 * @return 转换后的16进制字符串
	 */
	@SuppressLint("DefaultLocale")
	private static String bytes2HexString(byte[] b) {
		String ret = "";
		String hex;
		for (int i = 0; i < b.length; i++) {
			hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();

		}
		return ret;

	}

	/**
	 * 返回PowerEnter版本信息
	 * 
	 * @return 版本型号(String)
	 */
	public String getPEKbdVersion() {
		return "PEKbdVersion:2.0.4 2017-10-10";
	}

	/**
	 * 接收传来的信息
	 */
	private class MyReceiver extends BroadcastReceiver {

		@SuppressLint("Recycle")
		public void onReceive(Context context, Intent intent) {
			final Bundle bundle = intent.getExtras();
			String PEKbdName = bundle.getString("PEKbdName");
			// Every PEEditText listens on the same action, so messages addressed to other fields
			// are dropped here.
			if (PEKbdName.equals(saEditTextName)) {
				String kbdInfo = bundle.getString("PEKbdInfo");
				// kbdchanged and clearTextChanged both redraw the mask from PeKbd's current
				// length.
				if (kbdInfo.equals("kbdchanged")) {
					onSetContentWithMask();
				} else if (kbdInfo.equals("clearTextChanged")) {
					onSetContentWithMask();
				} else if (kbdInfo.equals("StartInfo")) {

					if (initialWithActivity) {// 初始化过才监听，并判断是否需要自动移位
						if (whetherAutoMove) {
							// Resets any earlier shift, then measures the gap below the field.
							// Example: 1920 px screen, field top at 1500, 100 px tall, so height =
							// 320. With keyheight 706 the content scrolls up 386 px.
							mView.scrollTo(0, 0);

							int[] location = new int[2];
							getLocationOnScreen(location);
							height = mActivity.getResources()
									.getDisplayMetrics().heightPixels
									- location[1] - getHeight();
							if (height < keyheight) {
								mView.scrollTo(0, keyheight - height);
							}
						}
					}

				} else if (kbdInfo.equals("CloseInfo")) {

					// The keyboard is marked closed before the touch replay and the listener call.
					kbdStation = 0;
					if (initialWithActivity) {
						// The tap at X, Y is replayed into the activity as a DOWN then an UP, with
						// Y shifted down by the status bar height. The content view's scroll is
						// reset either way.
						if (bundle.getBoolean("PEKbdTouch")) {
							mActivity
									.dispatchTouchEvent(MotionEvent
											.obtain(SystemClock.uptimeMillis(),
													SystemClock.uptimeMillis(),
													MotionEvent.ACTION_DOWN,
													bundle.getFloat("X"),
													bundle.getFloat("Y")
															+ getStatusBarHeight(),
													0));
							mActivity
									.dispatchTouchEvent(MotionEvent
											.obtain(SystemClock.uptimeMillis(),
													SystemClock.uptimeMillis(),
													MotionEvent.ACTION_UP, bundle
															.getFloat("X"),
													bundle.getFloat("Y")
															+ getStatusBarHeight(),
													0));
							if (whetherAutoMove) {
								mView.scrollTo(0, 0);
							}
						} else {
							if (whetherAutoMove) {
								mView.scrollTo(0, 0);
							}
						}
					}
					// At most one listener runs. The order is max length, finish, login, then
					// bottom button, and a later one fires only if the earlier flags do not match.
					if (bundle.getBoolean("PETextMax") && kbdMaxDown) {
						keyboardMaxDown.onKeyboardDown();
					} else if (bundle.getBoolean("PEFinishOnClick") && kbdFinishDown) {
						keyboardFinishDown.onKeyboardDown();
					} else if (bundle.getBoolean("PELogInOnClick") && kbdLoginDown) {
						keyboardLoginDown.onKeyboardDown();
					} else if (bundle.getBoolean("PEBottomButtonOnClick") && kbdBottomDown) {
						keyboardBottomDown.onKeyboardDown();
					}

				} else if (kbdInfo.equals("TouchInfo")) {
					// Replays a tap into the activity without changing kbdStation.
					if (initialWithActivity) {

						mActivity
								.dispatchTouchEvent(MotionEvent
										.obtain(SystemClock.uptimeMillis(),
												SystemClock.uptimeMillis(),
												MotionEvent.ACTION_DOWN, bundle
														.getFloat("X"),
												bundle.getFloat("Y")
														+ getStatusBarHeight(),
												0));
						mActivity
								.dispatchTouchEvent(MotionEvent
										.obtain(SystemClock.uptimeMillis(),
												SystemClock.uptimeMillis(),
												MotionEvent.ACTION_UP, bundle
														.getFloat("X"),
												bundle.getFloat("Y")
														+ getStatusBarHeight(),
												0));
					}

				}

			}
		}
	}

}
