/*
 * Wraps a native keyboard object (PEJNILib) that holds the entered text for one named field.
 * initPESoftKeyBoard must succeed first: it pushes an attribute set into the native object and
 * caches display settings, and until then most methods do nothing or return a sentinel. openPEKbd
 * starts PEKbdActivity with those settings and registers MyReceiver for the Send_msg action. The
 * receiver matches broadcasts by keyboard name, reports the plaintext length to the update
 * interface on "kbdchanged", and unregisters itself on "CloseInfo".
 */
package com.melvitix.powerenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class PEKeyBoard {
	private short softkbdType;
	private int textColor;
	private boolean special;
	private PEJNILib PeKbd;
	private PEEditTextAttrSet attrSet;
	private String PEKbdName;
	private Context Pecontext;
	private boolean vibrator;
	private boolean clearWhenOpenKbd;
	private boolean whenMaxCloseKbd;
	private int maxLength;
	/**
	 * Gates the native calls; set only by a successful initPESoftKeyBoard and cleared by destroy.
	 */
	private boolean initial = false;
	private PEKeyBoardUpdateInterface PeKbdInterface;
	private String PeKbdFuncName;
	private MyReceiver receiver;
	/**
	 * Must equal the action string sent by openPEKbd and clear, or the receiver never hears those
	 * broadcasts.
	 */
	private String receiveAction="com.melvitix.powerenter.action.Send_msg";
	
	public PEKeyBoard(Context context, String PeKbdName) {
		this.Pecontext = context;
		this.PEKbdName = PeKbdName;
		this.PeKbd = new PEJNILib(PeKbdName);
	}
	
	/**
	 * Unregisters the receiver before releasing the native side; afterwards calls return sentinels
	 * until the keyboard is initialized again.
	 */
	public void destroy() {
		this.closePEKbd();
		this.PeKbd.onDestroy();
		this.initial = false;
	}

	/**
	 * A null set returns false and leaves earlier settings untouched; otherwise the caller's set
	 * is renamed to this keyboard's name, so it is bound to this instance.
	 */
	public boolean initPESoftKeyBoard(PEEditTextAttrSet attrSet) {
		if (attrSet == null) {
			return false;
		}
		this.attrSet = attrSet;
		this.attrSet.name = this.PEKbdName;
		this.PeKbd.setEncryptType(this.attrSet.encryptType);
		this.PeKbd.setSoftKbdType(this.attrSet.softkbdType);
		this.PeKbd.setKbdRandom(this.attrSet.kbdRandom);
		this.PeKbd.setMaxLength(this.attrSet.maxLength);
		this.PeKbd.setMinLength(this.attrSet.minLength);
		this.PeKbd.setSoftKbdMode(this.attrSet.softkbdMode);
		this.PeKbd.setAcceptType(this.attrSet.accept);
		
		this.textColor = this.attrSet.textColor;
		this.vibrator = this.attrSet.kbdVibrator;
		this.softkbdType = this.attrSet.softkbdType;
		this.clearWhenOpenKbd = this.attrSet.clearWhenOpenKbd;
		this.whenMaxCloseKbd = this.attrSet.whenMaxCloseKbd;
		this.maxLength = this.attrSet.maxLength;
		this.initial = true;
		return true;
	}
	/**
	 * Values come from the cache filled at the last init, so later changes to the attribute set
	 * are not seen here.
	 */
	private Bundle createKbdAttrSet() {
		Bundle bundle = new Bundle();
		bundle.putString("saEditTextName", this.PEKbdName);
		bundle.putBoolean("kbdVibrator", this.vibrator);
		bundle.putInt("textColor", this.textColor);
		bundle.putShort("softkbdType", this.softkbdType);
		bundle.putBoolean("clearWhenOpenKbd", this.clearWhenOpenKbd);
		bundle.putBoolean("whenMaxCloseKbd", this.whenMaxCloseKbd);
		bundle.putInt("maxLength", this.maxLength);
		return bundle;
	}
	private void onStartActivity() {
		// Drops any receiver from an earlier open so repeated opens keep only one registered.
		this.closePEKbd();
		receiver=new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(receiveAction);
		PEEditText.registerKbdReceiver(this.Pecontext, receiver, filter);//注册广播
	}

	public void openPEKbd() {
		if(!this.initial) {
			return;
		}
		// This broadcast goes out before this call registers its new receiver, so only a receiver
		// from an earlier open hears it.
		if(this.clearWhenOpenKbd) {
			this.PeKbd.clearPlaintext();
            Intent intent = new Intent();
            intent.setAction("com.melvitix.powerenter.action.Send_msg");
            intent.setPackage(this.Pecontext.getPackageName());
            intent.putExtra("PEKbdName", this.PEKbdName);
            intent.putExtra("PEKbdInfo", "kbdchanged");
            this.Pecontext.sendBroadcast(intent);
		}
		Intent intent = new Intent(this.Pecontext, PEKbdActivity.class);
		intent.putExtras(this.createKbdAttrSet());
		this.Pecontext.startActivity(intent);
		this.onStartActivity();
	}
	
	/**
	 * The field is nulled after unregistering, so a second call finds null and does nothing.
	 */
	public void closePEKbd() {
		if(this.receiver!=null){
			this.Pecontext.unregisterReceiver(receiver);
			this.receiver=null;		
		}
	}
	
	public void setWebViewUpdateFuncName(String funcName) {
		this.PeKbdFuncName = funcName;
	}
	
	public void setUpdateInterface(PEKeyBoardUpdateInterface  peInterface) {
		this.PeKbdInterface = peInterface;
	}
	
	/**
	 * The time stamp is passed straight to the native encryption; null means not initialized.
	 */
	public String getValue(String timeStamp) {
		if(!this.initial) {
			return null;
		}
		return this.PeKbd.getCiphertext(timeStamp);
	}

	public void reSetEncryptType(int encrypttype) {
		if (this.initial) {
			PeKbd.setEncryptType(encrypttype);
		}
	}
	
	public String getHash() {
		if(!this.initial) {
			return null;
		}
		return this.PeKbd.getPlainHash();
	}
	
	/**
	 * The first 32 characters must be the MD5 of the fixed prefix plus the rest. For "D"+"K" with
	 * 32-character D, the rest K is stored only if MD5("BOCMB"+K) equals D. A string shorter than
	 * 32 characters throws StringIndexOutOfBoundsException.
	 */
	public String setPublicKey(String publicKey) {
		if(!this.initial) {
			return "Not initial";
		}
		String text = "BOCMB" + publicKey.substring(32);
		String md5result = PEJNILib.getTextMD5Hash(text);
		if(md5result.equals(publicKey.substring(0, 32))) {
			this.PeKbd.setPublicKeyType(publicKey.substring(32));
			return "Success";
		}
		return "MD5's Encrypt failed";
	}

	public void setEncryptPublicKey(String PublicKey){
		if(this.initial){
			this.PeKbd.setsm2PublicKey(PublicKey);
		}
	}

	public void setWEEncryptFactor(String factor){
		if(this.initial) {
		this.PeKbd.setEncryptFactor(factor);
		}
	}
	
	public int validity_check(){
		if(!this.initial){
			return -1;
		}
		return this.PeKbd.plaintextValidityCheck();
	}

	public String getContentDegree(){
		if(!this.initial){
			return null;
		}
		return this.PeKbd.getContentDegree();
	}
	
	public int getLength(){
		if(!this.initial){
			return -1;
		}
		return this.PeKbd.getPlaintextLenght();
	}

	/**
	 * Performs the same check and store as setPublicKey and returns the same strings.
	 */
	public String setPublicKeyWithMD5(String publicKey){
		if (!this.initial) {
			return "Not initial";
		}
		String text = "BOCMB" + publicKey.substring(32);
		String md5result = PEJNILib.getTextMD5Hash(text);
		if(md5result.equals(publicKey.substring(0, 32))) {
			this.PeKbd.setPublicKeyType(publicKey.substring(32));
			return "Success";
		}
		return "MD5's Encrypt failed";
	}
	
	/**
	 * Broadcasts "kbdchanged" after clearing so the listener receives the new length.
	 */
	public void clear()
	{
		if (this.initial) {
			this.PeKbd.clearPlaintext();
			Intent intent = new Intent();
			intent.setAction("com.melvitix.powerenter.action.Send_msg");
			intent.setPackage(this.Pecontext.getPackageName());
			intent.putExtra("PEKbdName", this.PEKbdName);
			intent.putExtra("PEKbdInfo", "kbdchanged");
			this.Pecontext.sendBroadcast(intent);
		}
	}
	
	public int getContentType() {
		if (!this.initial) {
			return -1;
		}
		return this.PeKbd.getContentType();
	}

	public void setSpecialRespondState(boolean state) {
		if (this.initial) {
			this.PeKbd.setSpecialRespondState(state);
			// Cached because setSpecialRespondRegion rejects every region while this is false.
			this.special = state;
		}
	}
	
	/**
	 * Needs type 1 to 5 and special on. x values are fractions from 0 to 1 and y values from 0 to
	 * 0.595, with start no greater than stop. For example, x 0.2 to 0.8 with y 0.1 to 0.5 passes,
	 * but yStop 0.6 returns false.
	 */
	public boolean setSpecialRespondRegion(int type, boolean isClosed, float xStart, float xStop, float yStart, float yStop) {
		if(!this.initial) {
			return false;
		}
		if((type>=1)&&(type<=5)) {
			if(this.special){
				if((xStart > xStop) ||(xStart < 0.0f) || (xStart > 1.0f) || (xStop < 0.0f) || (xStop > 1.0f )) {
					return false;
				}
				if((yStart > yStop) || (yStart < 0.0f) || (yStart > 0.595f) || (yStop < 0.0f) || (yStop > 0.595f)) {
					return false;
				}
				this.PeKbd.setSpecialRespondRigion(type, isClosed, xStart, xStop, yStart, yStop);
				return true;
			}else{
				return false;	
			}
		}else{
			return false;
		}
	}//setSpecialRespondRegion
	
	public class MyReceiver extends BroadcastReceiver{  

        @Override  
        public void onReceive(Context context, Intent intent) {  
            Bundle bundle=intent.getExtras();       
            // Other keyboards share the action, so broadcasts for other names are ignored.
            if(!PEKeyBoard.this.PEKbdName.equals(bundle.getString("PEKbdName"))) {
            	return;
            }
            String kbdInfo=bundle.getString( "PEKbdInfo");
            if(kbdInfo.equals("kbdchanged") && PEKeyBoard.this.PeKbdInterface != null){
            	// The function name is whatever setWebViewUpdateFuncName stored, and it may be
            	// null.
            	PEKeyBoard.this.PeKbdInterface.update(PEKeyBoard.this.PeKbdFuncName, PEKeyBoard.this.PEKbdName,PEKeyBoard.this.PeKbd.getPlaintextLenght());
			}
            if(kbdInfo.equals("CloseInfo")){
    			// Unregisters this same receiver, so later broadcasts for this keyboard are not
    			// handled until it is reopened.
    			PEKeyBoard.this.closePEKbd();
    		}
        }
    
    }   
}
