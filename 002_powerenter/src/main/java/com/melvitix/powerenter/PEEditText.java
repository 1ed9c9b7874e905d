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
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

public class PEEditText extends EditText {	
	private PEEditTextAttrSet attr;
	private PEJNILib PeKbd;
	private String saEditTextName;
	private int textColor; 
	private boolean vibrator ;
	private short softkbdType ;
	private boolean clearWhenOpenKbd;
	private int maxLength;
	private boolean whenMaxCloseKbd;
	public Context Pecontext;

	private boolean initial = false;
	
	private boolean init2 = false;
	private   Activity mActivity; 
	private   View mView;
	private int kbdSatation = 0;
	
	private int height ,keyheight ;
    
	public PEEditText(Context context , AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		this.Pecontext = context ;
	}

	public PEEditText(Context context , AttributeSet attrs) {
		super(context, attrs);
		this.Pecontext = context ;
	}
	
	public PEEditText(Context context) {
		super(context);
		this.Pecontext = context ;
	}
    
    public  void 	initialize(PEEditTextAttrSet attrs) {
    	
        this.attr = attrs;
        PeKbd = new PEJNILib(this.attr.name);
        
    	
        this.setSingleLine(true);
        this.setTextColor(this.attr.textColor);
    	PeKbd.setEncryptType(this.attr.encryptType);
    	PeKbd.setSoftKbdType(this.attr.softkbdType);
    	PeKbd.setKbdRandom(this.attr.kbdRandom);
    	PeKbd.setMaxLength(this.attr.maxLength);
    	PeKbd.setMinLength(this.attr.minLength);
    	PeKbd.setSoftKbdMode(this.attr.softkbdMode);
    	PeKbd.setAcceptType(this.attr.accept);
    	
    	this.saEditTextName = attrs.name ;	
    	this.textColor      = attrs.textColor ;
    	this.vibrator       = attrs.kbdVibrator ;
    	this.softkbdType    = attrs.softkbdType ;
    	this.clearWhenOpenKbd = attrs.clearWhenOpenKbd;
    	this.whenMaxCloseKbd  = attrs.whenMaxCloseKbd;
    	this.maxLength        = attrs.maxLength;
    	
    	   	
    	initial = true;
    	
    	onSetContentWithMask();
    	
    	receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        //添加要过滤的action
        filter.addAction(receiveAction);							
    	//注册自定义广播 
    	registerKbdReceiver(filter);
	}
    
	public  void 	initialize(PEEditTextAttrSet attrs,Activity activity) {
    	
        this.attr = attrs;
        PeKbd = new PEJNILib(this.attr.name);
        
    	
        this.setSingleLine(true);
        this.setTextColor(this.attr.textColor);
    	PeKbd.setEncryptType(this.attr.encryptType);
    	PeKbd.setSoftKbdType(this.attr.softkbdType);
    	PeKbd.setKbdRandom(this.attr.kbdRandom);
    	PeKbd.setMaxLength(this.attr.maxLength);
    	PeKbd.setMinLength(this.attr.minLength);
    	PeKbd.setSoftKbdMode(this.attr.softkbdMode);
    	PeKbd.setAcceptType(this.attr.accept);
    	
    	this.saEditTextName = attrs.name ;	
    	this.textColor      = attrs.textColor ;
    	this.vibrator       = attrs.kbdVibrator ;
    	this.softkbdType    = attrs.softkbdType ;
    	this.clearWhenOpenKbd = attrs.clearWhenOpenKbd;
    	this.whenMaxCloseKbd  = attrs.whenMaxCloseKbd;
    	this.maxLength        = attrs.maxLength;
    	
    	   	
    	initial = true;
    	
    	onSetContentWithMask();
    	
    	receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        //添加要过滤的action
        filter.addAction(receiveAction);							
    	//注册自定义广播 
    	registerKbdReceiver(filter);
    	
    	this.mActivity = activity;
        this.mView = mActivity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        init2 = true;
        keyheight =  (int)(mActivity.getResources().getDisplayMetrics().heightPixels * 0.375);
    }
    
    private void registerKbdReceiver(IntentFilter filter) {
    	if (Build.VERSION.SDK_INT >= 33) {
    		Pecontext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		Pecontext.registerReceiver(receiver, filter);
    	}
    }
    
    public void onDestroy() {
    	Pecontext.unregisterReceiver(receiver);
    	PeKbd.onDestroy();
    	initial = false;
    	init2   = false;
    }
    
 

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
    	if (focused) {
    		InputMethodManager imm = (InputMethodManager) Pecontext.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    		this.setCursorVisible(true);
    	} else {
    		InputMethodManager imm = (InputMethodManager) Pecontext.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		this.setCursorVisible(false);
    		imm = (InputMethodManager) Pecontext.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.showSoftInput(this, 0);
    	}

    }
    
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	if(!initial) {
    		return true;
    	}
    	
        switch (event.getAction()) {          
        case MotionEvent.ACTION_UP:
        	if(clearWhenOpenKbd)
        	{
        		PeKbd.clearPlaintext();
        	}
        	
        	onSetContentWithMask();
        	
        	// 打开安全键盘
        	Intent intent = new Intent(Pecontext,PEKbdActivity.class);
        	intent.putExtras(createKbdAttrSet());				            	
        	Pecontext.startActivity(intent);    
        	
        	break;        
        }

        super.onTouchEvent(event);
        this.setSelection(this.length());
        
        InputMethodManager imm = (InputMethodManager) Pecontext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		 
		return true;
	} 
    
    public void openPEKbd()
    {
    	if(!initial) {
    		return;
    	}
    	
    	if(clearWhenOpenKbd)
    	{
    		PeKbd.clearPlaintext();
    	}
    	
 
    	onSetContentWithMask();
    	
    	// 打开安全键盘
    	Intent intent = new Intent(Pecontext,PEKbdActivity.class);
    	intent.putExtras(createKbdAttrSet());				            	
    	Pecontext.startActivity(intent); 
    	
    }
    
    public  Bundle createKbdAttrSet(){
            	
    	Bundle bundle = new Bundle();    	
    	bundle.putString("saEditTextName", this.saEditTextName) ;
    	bundle.putBoolean("kbdVibrator", vibrator) ;
    	bundle.putInt("textColor",this.textColor) ;
    	bundle.putShort("softkbdType", this.softkbdType);
    	bundle.putBoolean("clearWhenOpenKbd", this.clearWhenOpenKbd);
    	bundle.putBoolean("whenMaxCloseKbd", this.whenMaxCloseKbd);
    	bundle.putInt("maxLength",this.maxLength);
    	
    	return bundle;
    }
    
    public void onSetContentWithMask(){
    	
    	this.setText("");
    	for(int i = 0; i < PeKbd.getPlaintextLenght(); i++) {
    		this.append("*",0,1);
    	}
    }
    
    public String getHash() {
    	if(!initial) {
    		return null;
    	}
    	return PeKbd.getPlainHash();
    }
    
    public String getValue(String timeStamp){    	
    	if(!initial) {
    		return null;
    	}
    	return PeKbd.getCiphertext(timeStamp);
    }
    
    public void setPublicKey(String publcikey) {
    	if(initial) {
    		
    	    PeKbd.setPublicKeyType(publcikey);
    	}
    }
    
    public void setWEEncryptFactor(String factor) {    	
    	if(!initial) {
    		return ;
    	}
    	PeKbd.setEncryptFactor(factor);
    }
    
    public int  validity_check()
    {
    	if(!initial) {
    		return -11;
    	}
    	return PeKbd.plaintextValidityCheck();
    }
    
	public MyReceiver receiver;
	private String receiveAction = "com.melvitix.powerenter.action.Send_msg";
	public 		int  getkbdStation() {
		if(!initial) {
    		return -11;
    	}
		return kbdSatation;
	}
    
	public class MyReceiver extends BroadcastReceiver {
		@SuppressLint("Recycle")
		@Override
		public void onReceive(Context context, Intent intent) {
			// 提取信息
			Bundle bundle  = intent.getExtras();
			String PEKbdName = bundle.getString("PEKbdName");
			if (PEKbdName.equals(saEditTextName)) {
				String KBDINFO = bundle.getString("PEKbdInfo");

				if (KBDINFO.equals("kbdchanged")) {
					onSetContentWithMask();
				}

				if (KBDINFO.equals("StartInfo")) {
					kbdSatation = 1;
					if (init2) {
						mView.scrollTo(0, 0);
						int coordinates[] = new int[2];
						// 获取EditText在屏幕上的xy坐标，并存放在coordinates
						getLocationOnScreen(coordinates);
						height = mActivity.getResources().getDisplayMetrics().heightPixels - coordinates[1] - getHeight();
						// 重定位布局
						if (height < keyheight) {	
							mView.scrollTo(0, keyheight - height);
						}
						
					}
				}

				if (KBDINFO.equals("CloseInfo")) {
					kbdSatation = 0;
					if (init2) {
						boolean isTouch = bundle.getBoolean("PEKbdTouch");
						if (isTouch) {
							mActivity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
									SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, bundle.getFloat("X"),
									bundle.getFloat("Y") + getStatusBarHeight(), 0));
							mActivity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
									SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, bundle.getFloat("X"),
									bundle.getFloat("Y") + getStatusBarHeight(), 0));
							mView.scrollTo(0, 0);
						} 
						else {
							mView.scrollTo(0, 0);

						}
					}
					
				}

			}

		}

	}
	
	
	//获取状态栏高度
	public int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int statusBarResId = 0;
		int statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			statusBarResId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return statusBarHeight;
	}
	
	public int getLength()
	{
		if(!initial) {
    		return -11;
    	}
		return PeKbd.getPlaintextLenght();
	}
	public void clear(){
		
		this.setText("");
		PeKbd.clearPlaintext();
	}
	public int getContentType()
	{
		if(!initial) {
    		return -11;
    	}
		return PeKbd.getContentType();
	}
	
	
}
