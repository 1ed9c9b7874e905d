/*
 * Wraps a native keyboard library for Java callers. Loading the class loads the shared library.
 * Each instance keeps one int handle, obtained from native code in the constructor; that handle is
 * the only Java-side state. Every instance method passes the handle as the first argument to a
 * private native method and returns that method's result unchanged. Static methods take no handle
 * and need no instance, but they still depend on the class, and so the library, loading.
 */
package com.melvitix.powerenter;

// Wrapper for native library
public class PEJNILib {
	/**
	 * Public and mutable. Instance methods read it on every call, so reassigning it from outside
	 * sends all later native calls to a different handle.
	 */
	public int kbd_handle;
	
	static{
		// Runs once, when the class is initialised. If the library cannot be loaded, class
		// initialisation fails with UnsatisfiedLinkError, and then no method here can be used,
		// static or not.
		System.loadLibrary("csiipowerenter");
	}
	public PEJNILib(String name) {
		kbd_handle = -1;
		// Whatever int the native constructor returns is stored as is. Nothing here checks it, so
		// a failure value would be passed along to every later call.
		kbd_handle = createNativeKbdHandle(name);
	}
	private native int createNativeKbdHandle(String name);
	private native void setNativeSurfaceCreated(int handle);
	private native void setNativeSurfaceChanged(int handle, int width, int height);
	private native void setNativeDrawFrame(int handle);
	
	/**
	 * These three forward rendering lifecycle events. The class implements no renderer interface,
	 * so some other code has to call them.
	 */
	public void surfaceCreated()
	{
		setNativeSurfaceCreated(kbd_handle);
	}
	/**
	 * Width and height are passed straight through, with no range check here.
	 */
	public void surfaceChanged(int width, int height) 
	{
		setNativeSurfaceChanged(kbd_handle, width, height);
	}
	public void drawFrame()
	{
		setNativeDrawFrame(kbd_handle);
	}

	/**
	 * The private native declarations must stay in step with the library. Changing a name or
	 * parameter type on either side breaks the binding, which shows up when the method is called.
	 */
	private native void setNativeMaxlength(int handle,int maxLength);
	private native void setNativeMinlength(int handle,int minLength);
	private native void setNativeKbdRandom(int handle,boolean kbdRandom);
	private native void setNativeSoftKbdType(int handle,short softkbdType);
	private native void setNativeSoftKbdMode(int handle,short softkbdMode);
	private native void setNativeKbdhoveType(int handle,int KbdhoveType,float width,float height);
	private native void clearNativePlaintext(int handle);
	private native int getNativePlaintextLenght(int handle);
	private native String getNativeCiphertext(int handle,String timeStamp);
	private native int touchNativeEvent(int handle,int actionType,float x,float y);
	private native int plaintextNativeValidityCheck(int handle);
	private native void setNativeEncryptType(int handle,int encryptType);//设置加密类型
	private native void setNativePublicKeyType(int handle,String Publickey);//设置公钥
	private native void setNativeAcceptType(int handle,String accept);//设置接受类型
	private native String getNativePlainHash(int handle);//获取hash值
	private native void onNativeDestroy(int handle);
	private native int getNativeContentType(int handle);//获取纯数字/纯字母/数字和字母组合
	private native void setNativeEncryptFactor(int handle,String factor);//设置加密因子
	private native String getNativeLastErrorInfor(int handle);
	/**
	 * Static natives take no handle parameter, so their results do not depend on any instance's
	 * input.
	 */
	private static native String getNativeFileMD5Hash(String filename,String randomNum);
	private static native String getNativeTextMD5Hash(String text);
	private static native String getNativeTextRSACiphertext(String text);	
	private native String getNativePlainDegree(int handle);
	private static native String getNativeDesKey();
	private native void setNativeSm2PublicKey(int handle,String sm2pubkey);
	private static native String getNativeTextStandardCiphertext(String text,String timestamp);
	private native void setNativeKbdAphlaRandom(int handle,boolean kbdRandom);
	private native void setNativeKbdNumberRandom(int handle,boolean kbdRandom);
	private native void setNativeKbdSignRandom(int handle,boolean kbdRandom);
	private native String getNativeTextCiphertext(int handle,String text,String timestamp);
	private native void setNativeSpecialRespondState(int handle,boolean state );
	private native void setNativeSpecialRespondRigion(int handle,int type,boolean isClosed,float xStart,
			float xStop,float yStart,float yStop);
	private static native String getNativeCalcFactor();
    private native void setNativeCodemap(int handle,int ifUseYingshe,String codemaptext);
    private native String getNativeClearText(int handle);
    private native String getNativeNumberPasswordDegree(int handle);
    private static native int imageNativeResourceDestroy();
    private native void textureNativeDestroy(int handle);
    private native void setNativeFinishLoginButton(int handle, int flag);
    private static native String getNativeTextSM2Ciphertext(String text,String timestamp,String height);
    /**
     * Limits are sent as given. The Java side does not check that minLength is at most maxLength,
     * or that either value is non-negative.
     */
    public void setMaxLength(int maxLength)
    {
    	setNativeMaxlength(kbd_handle, maxLength);
    }
    public void setMinLength(int minLength)
    {
    	setNativeMinlength(kbd_handle, minLength);
    }
    public void setKbdRandom(boolean kbdRandom)
    {
    	setNativeKbdRandom(kbd_handle, kbdRandom);
    }
    /**
     * Type and mode are shorts because the native signatures take shorts, so callers holding int
     * constants need a cast.
     */
    public void setSoftKbdType(short softkbdType)
    {
    	setNativeSoftKbdType(kbd_handle, softkbdType);
    }
    public void setSoftKbdMode(short softkbdMode)
    {
    	setNativeSoftKbdMode(kbd_handle, softkbdMode);
    }
    public void setKbdhoveType(int KbdhoveType, float width, float height)
    {
    	setNativeKbdhoveType(kbd_handle,KbdhoveType, width, height);
    }
    /**
     * Forwards the clear to the native side. No Java state changes, since the buffer is held
     * natively.
     */
    public void clearPlaintext()
    {
    	clearNativePlaintext(kbd_handle);
    }
    public int getPlaintextLenght()
    {
    	return getNativePlaintextLenght(kbd_handle);
    }
    /**
     * Returns the native int result unchanged. Callers have to interpret its values according to
     * the native side.
     */
    public int touchEvent(int actionType, float x, float y) 
	{
    	return touchNativeEvent(kbd_handle, actionType, x, y);
	}
    /**
     * Passes the handle to native teardown but leaves kbd_handle set. Calls made after this still
     * send the same value.
     */
    public void onDestroy() {
    	
    	onNativeDestroy(kbd_handle);
	}
    /**
     * The timestamp string goes through untouched alongside the handle. No formatting or null
     * check happens in Java.
     */
    public String getCiphertext(String timestamp)
    {
    	return getNativeCiphertext(kbd_handle, timestamp);
    }
    public int plaintextValidityCheck()
    {
    	return plaintextNativeValidityCheck(kbd_handle);
    }
    /**
     * Like the other setters, this keeps no copy of the value in Java. The only record of it is on
     * the native side.
     */
    public void setAcceptType(String accept){//设置接受类型
    	setNativeAcceptType(kbd_handle, accept);
    }
    
    public void setEncryptType(int encryptType){//设置加密类型
    	setNativeEncryptType(kbd_handle, encryptType);
    }
    
    public void setPublicKeyType(String publicKey){//设置公钥
    	setNativePublicKeyType(kbd_handle, publicKey);
    }
    
    public String getPlainHash(){//获取hash值
    	return getNativePlainHash(kbd_handle);
    }
    
    public int getContentType(){//获取密码类型：纯数字/纯字母/数字和字母组合
    	return getNativeContentType(kbd_handle);
    }
    
    public void setEncryptFactor(String factor){//设置加密因子
    	setNativeEncryptFactor(kbd_handle, factor);
    }
        
    //获取最后一次调用接口时发生的错误信息
	public String getLastErrorInfor()
	{
		return getNativeLastErrorInfor(kbd_handle);
	}
	//获取文件的Hash值
	public static String getFileMD5Hash(String filepath,String factor){
		// Static, so the result comes from the arguments alone and not from any keyboard instance.
		return getNativeFileMD5Hash(filepath, factor);
	}
	//获取一个字符串的hash值
	public static String getTextMD5Hash(String text){
		return getNativeTextMD5Hash(text);
	}
	//返回RSA加密的密文
	public static String getTextRSACiphertext(String text){
		return getNativeTextRSACiphertext(text);
	}
	//获取输入的密码的强度
	public String getContentDegree(){
		return getNativePlainDegree(kbd_handle);
	}
	//获取对称加密密钥
	public static String getDesKey(){
		return getNativeDesKey();
	}
	
	/**
	 * Stores nothing in Java. The key reaches the native side tied to this handle only.
	 */
	public void setsm2PublicKey(String sm2publickey){//设置国密SM2公钥
		setNativeSm2PublicKey(kbd_handle, sm2publickey);
	}
	
	/**
	 * 获取标准密文。
	 * @param text 输入的文本
	 * @param timestamp  时间戳因子
	 */
	public static String getTextStandardCiphertext(String text,String timestamp){
		return getNativeTextStandardCiphertext(text,timestamp);
	}
	/**
	 * 获取计算因子。
	 */
	public static  String getCalcFactor(){
		// Takes no arguments and no handle, so it is the same call for every instance.
		return getNativeCalcFactor();
	}
	/**
	 * 设置码表映射
	 */
	public void setCodemap(int ifUseYingShe, String codemap)
	{
		// The int flag and the string go to native together in a single call, so they are set as a
		// pair.
		setNativeCodemap(kbd_handle, ifUseYingShe, codemap);
	}
	/**
	 * 获取数字密码安全度等级
	 */
	public String getNumberPasswordDegree()
	{
		return getNativeNumberPasswordDegree(kbd_handle);
	}
    /**
     * 设置特殊区域响应状态
     */
    public void setSpecialRespondState(boolean state)
    {
    	setNativeSpecialRespondState(kbd_handle,state);
    }
    /**
     * 设置特殊响应区域
     * isClosed:自定义区域是否封闭， xStart:自定义区域x起始坐标
     *  xStop:自定义区域x终点坐标， yStart:自定义区域y起始坐标， yStop:自定义区域y终点坐标
     */
    public void setSpecialRespondRigion(int type,boolean isClosed,float xStart,float xStop,
			float yStart,float yStop)
    {
    	// Coordinates are forwarded in the order xStart, xStop, yStart, yStop, to match the native
    	// signature. Reordering the arguments here would misplace the region.
    	setNativeSpecialRespondRigion(kbd_handle,type,isClosed,xStart,xStop,yStart,yStop);
    }

	/**
	 * 释放图片资源
	 */
    public static int imageResourceDestroy()
    {
    	return imageNativeResourceDestroy();
    }
    
    /**
     *键盘关闭去释放纹理资源
     */
    public void textureDestroy()
    {
    	textureNativeDestroy(kbd_handle);
    }
    
    /**
     *设置完成登录按钮
     */
    public void setFinishLoginButton(int flag)
    {
    	// The int flag is forwarded unchanged, with no range check in Java.
    	setNativeFinishLoginButton(kbd_handle,flag);
    }
    
    /**
     * 设置字母键盘是否乱序
     * @param kbdRandom 是否乱序
     */
    public void setKbdAphlaRandom(boolean kbdRandom){
    	setNativeKbdAphlaRandom(kbd_handle, kbdRandom);
    }
    
    /**
     * 设置数字键盘是否乱序
     * Sets whether the digital keyboard is out of order
     * @param kbdRandom 是否乱序
     */
    public void setKbdNumberRandom(boolean kbdRandom){
    	 setNativeKbdNumberRandom(kbd_handle, kbdRandom);
    }
    
    /**
     * 设置键盘符号是否乱序
     * Sets whether the keyboard symbols are out of order
     * @param kbdRandom 是否乱序
     */
    public void setKbdSignRandom(boolean kbdRandom){
    	 setNativeKbdSignRandom(kbd_handle, kbdRandom);
    }
    /**
     * 获取最后一次按键的明文
     */
    public String getClearText()
    {
    	// Returns the native string directly, with no checks or conversion in Java.
    	return getNativeClearText(kbd_handle);
    }
}
