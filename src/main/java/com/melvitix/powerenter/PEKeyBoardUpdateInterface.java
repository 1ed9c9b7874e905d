/*
 * Callback given a function name, a keyboard name and a text length.
 */
package com.melvitix.powerenter;

/**
 * 键盘内容变化时的刷新接口，由PEKeyBoard.setUpdateInterface传入
 */
public interface PEKeyBoardUpdateInterface {
	public void update(String Funcname, String kbdname, int length);
}
