/*
 * Callback with no arguments, run when the soft keyboard has closed.
 */
package com.melvitix.powerenter;

/**
 * 软键盘关闭监听，由PEEditText的关闭监听设置方法传入
 */
public interface PEKeyBoardDown {
	public void onKeyboardDown();
}
