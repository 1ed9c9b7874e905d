package com.melvitix.powerenter;

import android.graphics.Color;

/**
 * PEEditText软键盘属性表
 */
public class PEEditTextAttrSet {
	/**
	 * PEEditText控件的name属性
	 * 
	 * <h3>注意:</h3>
	 * <p>
	 * 该字段与控件Id效果类似。
	 * </p>
	 */
	public String name = "CSII-POWERENTER";

	/**
	 * 编辑框内文字颜色
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * 直接传入颜色hex值。
	 * </p>
	 * <p>
	 * 如0XFF00FF00，第一个字节是透明度，后三个表示颜色。
	 * </p>
	 * <p>
	 * 透明度取值0-255
	 * </p>
	 * </li>
	 * <li>
	 * <p>
	 * 传入<strong>#</strong>、Android的rgb颜色值、或者系统提供的颜色hex值，如：
	 * </p>
	 * <p>
	 * #00ff00
	 * </p>
	 * <p>
	 * android.graphics.Color.BLACK
	 * </p>
	 * <p>
	 * 或
	 * </p>
	 * <p>
	 * R.color.colorAccent
	 * </p>
	 * </li>
	 * </ul>
	 * </p>
	 */
	public int textColor = Color.BLACK;

	/**
	 * 编辑框掩码字符
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * 编辑框文本字符，如'*'或者'#'等。
	 * </p>
	 * </li>
	 * </ul>
	 * </p>
	 */
	public char maskchar = '*';
	/**
	 * 限定输入方式
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * 所有的游戏控制字符和特殊字符: -._@&
	 * </p>
	 * <p>
	 * 和一系列的中文字符(不包括符号类)。
	 * </p>
	 * <p>
	 * 举例：
	 * </p>
	 * <p>
	 * 1.普通字母,数字自由组合的字符串: [a-z][A-Z][0-9].
	 * </p>
	 * <p>
	 * 2.只包含大写字母,数字和中文输入 :"<html>
	 * <p>
	 * [A-Z]+{ncp\_ncp\_hmp+}
	 * </p>
	 * <p>
	 * </html>"
	 * </p>
	 * </li>
	 * </ul>
	 * </p>
	 */
	public String accept = "[:print:]+";
	/**
	 * 密码最大长度
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * int
	 * </p>
	 * </li>
	 * 
	 * </ul>
	 * </p>
	 */
	public int maxLength = 12;
	/**
	 * 密码最小长度
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * int
	 * </p>
	 * </li>
	 * 
	 * </ul>
	 * </p>
	 */
	public int minLength = 6;
	/**
	 * <h3>设置加密方式，详见注释</h3>
	 * <p>
	 * ENCRYPT_STANDARD = 0<br>
	 * 标准线下加密<br>
	 * ENCRYPT_TWICE_CRYPTO = 1<br>
	 * 二次加密<br>
	 * ENCRYPT_KEYOU = 2<br>
	 * Keyou线下加密<br>
	 * ENCRYPT_PKCS11 = 3<br>
	 * PKCS#11 线下加密<br>
	 * ENCRYPT_KEYOU_PKCS1 = 4<br>
	 * KEYOU 标准PKCS#1线下加密<br>
	 * ENCRYPT_KEYOU_OTHER_PKCS1 = 5<br>
	 * KEYOU 非标准PKCS#1线下加密<br>
	 * ENCRYPT_SM2 = 6<br>
	 * SM2 线下加密<br>
	 * ENCRYPT_STANDARD_PKCS1 = 7; <br/>
	 * 标准模式PKCS#1 线下加密
	 * </p>
	 */
	public int encryptType = ENCRYPT_STANDARD;
	/**
	 * 软键盘是否随机排列
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * true
	 * </p>
	 * </li>
	 * <li>
	 * <p>
	 * false
	 * </p>
	 * </li>
	 * </ul>
	 * </p>
	 */
	public boolean kbdRandom = true;
	/**
	 * 是否开启软键盘震动效果
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * true
	 * </p>
	 * </li>
	 * <li>
	 * <p>
	 * false
	 * </p>
	 * </li>
	 * </ul>
	 * </p>
	 */
	public boolean kbdVibrator = false;
	/**
	 * 再次打开软件盘是否删除键盘输入内容
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * true
	 * </p>
	 * </li>
	 * <li>
	 * <p>
	 * false
	 * </p>
	 * </li>
	 * </ul>
	 * </p>
	 */
	public boolean clearWhenOpenKbd = true;
	/**
	 * 当输入内容达到最大长度时是否关闭软键盘
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * true
	 * </p>
	 * </li>
	 * <li>
	 * <p>
	 * false
	 * </p>
	 * </li>
	 * </ul>
	 * </p>
	 */
	public boolean whenMaxCloseKbd = false;
	/**
	 * 相应控件是否在scrollview中
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * true
	 * </p>
	 * </li>
	 * <li>
	 * <p>
	 * false
	 * </p>
	 * </li>
	 * </ul>
	 * </p>
	 */
	public boolean inScrollView = false;
	/**
	 * 软键盘是否沉浸式
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * true
	 * </p>
	 * </li>
	 * <li>
	 * <p>
	 * false
	 * </p>
	 * </li>
	 * </ul>
	 * </p>
	 */
	public boolean immersiveStyle = false;
	/**
	 * 软键盘关闭后是否传Touch事件
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * true
	 * </p>
	 * </li>
	 * <li>
	 * <p>
	 * false
	 * </p>
	 * </li>
	 * </ul>
	 * </p>
	 */
	public boolean touchTransprtClosed = true;
	/**
	 * 软键盘类型
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * SOFT_KBD_QWER_NUMBER
	 * </p>
	 * <p>
	 * ：动态数字键盘+安全乱码键盘
	 * </p>
	 * </li>
	 * <li>
	 * <p>
	 * SOFT_KBD_NUMBER
	 * </p>
	 * <p>
	 * 动态数字键盘
	 * </p>
	 * </li>
	 * <li>
	 * <p>
	 * SOFT_KBD_QWERTY
	 * </p>
	 * <p>
	 * ：安全乱码键盘
	 * </p>
	 * </li>
	 * </ul>
	 * </p>
	 */
	public short softkbdType = SOFT_KBD_QWERTY;
	/**
	 * 软键盘模式
	 * <p>
	 * 可传入参数：
	 * <ul>
	 * <li>
	 * <p>
	 * SOFT_KBD_MODE_KDOWN_CHANGE_ONLY_BUTTON
	 * </p>
	 * <p>
	 * 仅仅点击按键12345678时键盘随机
	 * </p>
	 * </li>
	 * <li>
	 * <p>
	 * SOFT_KBD_MODE_KDOWN_NOCHANGE
	 * </p>
	 * <p>
	 * 点下按键不会变化
	 * </p>
	 * </li>
	 * <li>
	 * <p>
	 * SOFT_KBD_MODE_KDOWN_CHANGE
	 * </p>
	 * <p>
	 * 点下按键键盘变化
	 * </p>
	 * </li>
	 * </ul>
	 * </p>
	 */
	public short softkbdMode = SOFT_KBD_MODE_KDOWN_CHANGE;

	/**
	 * Values for softkbdType, whose default 0 selects SOFT_KBD_QWERTY. The mode constants below
	 * are not in numeric order: KDOWN_CHANGE is 0 and is the softkbdMode default, KDOWN_NOCHANGE
	 * is 1, and KDOWN_CHANGE_ONLY_BUTTON is 2.
	 */
	public final static short SOFT_KBD_QWERTY = 0;
	/**
	 * Among the defaults above, textColor Color.BLACK is 0xFF000000, opaque black, in ARGB form.
	 * maxLength 12 and minLength 6 go to PeKbd. accept "[:print:]+" is the POSIX printable class,
	 * one or more characters. encryptType 0 is ENCRYPT_STANDARD.
	 */
	public final static short SOFT_KBD_NUMBER = 1;
	/**
	 * name must differ between fields shown together, because PEEditText matches keyboard
	 * broadcasts by it. touchTransprtClosed reaches the keyboard under the key
	 * touchTransparentClosed.
	 */
	public final static short SOFT_KBD_QWER_NUMBER = 2;

	/**
	 * 点下按键不会变化
	 */
	public final static short SOFT_KBD_MODE_KDOWN_NOCHANGE = 1;
	/**
	 * 点下按键键盘变化
	 */
	public final static short SOFT_KBD_MODE_KDOWN_CHANGE = 0;
	/**
	 * 仅仅点击按键12345678时键盘随机
	 */
	public final static short SOFT_KBD_MODE_KDOWN_CHANGE_ONLY_BUTTON = 2;

	/**
	 * 标准线下加密
	 */
	public final static int ENCRYPT_STANDARD = 0;
	/**
	 * 二次加密
	 */
	public final static int ENCRYPT_TWICE_CRYPTO = 1;
	/**
	 * KEYOU 线下加密
	 */
	public final static int ENCRYPT_KEYOU = 2;
	/**
	 * PKCS#11 线下加密
	 */
	public final static int ENCRYPT_PKCS11 = 3;
	/**
	 * KEYOU 标准PKCS#1线下加密
	 */
	public final static int ENCRYPT_KEYOU_PKCS1 = 4;
	/**
	 * KEYOU 非标准PKCS#1线下加密
	 */
	public final static int ENCRYPT_KEYOU_OTHER_PKCS1 = 5;
	/**
	 * SM2加密
	 */
	public final static int ENCRYPT_SM2 = 6;
	/**
	 * 标准模式PKCS#1 线下加密
	 */
	public final static int ENCRYPT_STANDARD_PKCS1 = 7;

}
