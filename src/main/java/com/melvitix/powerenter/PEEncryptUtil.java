package com.melvitix.powerenter;

/**
 * 加密工具方法
 */
public class PEEncryptUtil {

	/**
	 * MD5加密算法
	 * 
	 * @param plaintext
	 *            明文
	 * @return MD5值
	 */
	public static String getMd5Hash(String plaintext) {
		// These static helpers call PEJNILib directly, so they need no PEEditText instance or
		// initialize call.
		return PEJNILib.getTextMD5Hash(plaintext);
	}

	/**
	 * RSA加密算法
	 * 
	 * @param plaintext
	 *            需要进行RSA加密的明文
	 * @return RSA加密密文
	 */
	public static String getRsaEcrypt(String plaintext) {
		return PEJNILib.getTextRSACiphertext(plaintext);
	}

	/**
	 * 获取PE随机生成的DES密钥
	 * 
	 * @return DES密钥
	 */
	public static String getDesKey() {
		return PEJNILib.getDesKey();
	}

	/**
	 * 获取标准加密的密文
	 * 
	 * @param text
	 *            明文
	 * @param timestamp
	 *            时间戳
	 * @return 密文字符串
	 */
	public static String getStandardEcrypt(String text, String timestamp) {
		return PEJNILib.getTextStandardCiphertext(text, timestamp);
	}

	/**
	 * 获取密码键盘加密因子
	 * 
	 * @return 加密因子
	 */
	public static String getCalcFactor() {
		return PEJNILib.getCalcFactor();
	}

	/**
	 * 释放软键盘图片资源
	 * 
	 * @return 执行结果
	 */
	public static int imageResourceDestroy() {
		// Returns the PEJNILib result code unchanged.
		return PEJNILib.imageResourceDestroy();
	}
}
