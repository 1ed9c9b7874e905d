/*
 * Runs the secure keyboard as its own activity: a full-screen GLSurfaceView whose drawing and
 * touch handling go to a PEJNILib instance built from the field name passed in the extras.
 * keyboardAttrsInit runs in onCreate before the renderer and touch listener are attached, because
 * both use PEKbd and the captured screen size. Each touch result either updates the field through
 * a "kbdchanged" broadcast, forwards the touch, or closes with "CloseInfo", and PEEditText's
 * receiver picks these up by name. onStart announces "StartInfo", and a Close_msg for this name
 * acts as the back key. onPause warns when the app leaves the foreground, unless a close path has
 * cleared hijackDetection.
 */
package com.melvitix.powerenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PEKbdActivity extends Activity {
	private RelativeLayout root;
	private GLSurfaceView glView;
	private PEJNILib PEKbd;
	private String PEKbdName;
	private float screenWidth;
	private float screenHeight;
	/**
	 * onSurfaceChanged sets this to 0 when the screen is taller than wide and 1 when wider than
	 * tall. A square screen keeps the previous value, 0 at first.
	 */
	private int KbdhoveType;
	private Vibrator vibrator;
	private boolean vibrator_flag;
	/**
	 * Holds the last touchEvent result that was not a special code. The listener compares it with
	 * maxLength to stop passing touches on once the field is full.
	 */
	private int length;
	private TextView edit;
	private boolean whenMaxCloseKbd;
	private int maxLength;
	private boolean immersiveStyle;
	private boolean touchTransparentClosed;
	/**
	 * Each deliberate close path sets this false before finish, so the onPause that follows skips
	 * the foreground check.
	 */
	private boolean hijackDetection = true;

	/**
	 * Reads the extras written by PEEditText.createKbdAttrSet. touchTransparentClosed defaults to
	 * true when the extra is absent, while the other booleans default to false.
	 */
	private void keyboardAttrsInit() {
		Bundle bundle = this.getIntent().getExtras();
		this.PEKbdName = bundle.getString("saEditTextName");
		this.vibrator_flag= bundle.getBoolean("kbdVibrator");
		this.whenMaxCloseKbd = bundle.getBoolean("whenMaxCloseKbd");
		this.maxLength = bundle.getInt("maxLength");
		this.immersiveStyle = bundle.getBoolean("immersiveStyle");
		this.touchTransparentClosed = bundle.getBoolean("touchTransparentClosed", true);
		this.PEKbd = new PEJNILib(bundle.getString("saEditTextName"));
		
		this.hijackDetection = true;
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		
		/* set default KBD type */
		if(this.screenWidth > this.screenHeight) {
			// In landscape the QWERTY layout is forced, whatever softkbdType the field set.
			PEKbd.setSoftKbdType(PEEditTextAttrSet.SOFT_KBD_QWERTY);
		}
	}
	
	/**
	 * GLSurfaceView calls these on its render thread. Each one only hands the surface event to
	 * PEKbd.
	 */
	private GLSurfaceView.Renderer PERenderer = new GLSurfaceView.Renderer() {

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			PEKbd.surfaceCreated();
		}
		
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Orientation comes from the screen size captured in keyboardAttrsInit, not from the
			// surface's width and height.
			if(screenWidth < screenHeight) {
				KbdhoveType = 0;
			} else if (screenHeight < screenWidth) {
				KbdhoveType = 1;
			}
			// The hover type and surface size are passed before surfaceChanged.
			PEKbd.setKbdhoveType(KbdhoveType, width, height);
			PEKbd.surfaceChanged(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			PEKbd.drawFrame();
		}
		
	};
	private View.OnTouchListener kbdViewListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			// With whenMaxCloseKbd on and length equal to maxLength, every touch is consumed here
			// without reaching PEKbd. This covers the 100 ms wait before the max-length close.
			if(whenMaxCloseKbd && length == maxLength) {
				return true;
			} else {
			    // Only down, up and move reach PEKbd. Cancel and secondary-pointer actions fall
			    // through to return false.
			    if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
				final float X = event.getX();
				final float Y = event.getY();
				int retval = PEKbd.touchEvent(event.getAction(), X, Y);
				// The 50 ms vibration happens only on a down event that returns -1, and only when
				// kbdVibrator was set.
				if(vibrator_flag && retval == -1 && event.getAction() == MotionEvent.ACTION_DOWN) {
					vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);  
				}
				// A result of -1, -3 or -5 sends no broadcast and leaves length unchanged.
				if(retval != -1 && retval != -3 && retval != -5) {
					// -7 sends the raw view coordinates as "TouchInfo". PEEditText replays them
					// into its activity as a tap, and the keyboard stays open.
					if (retval == -7){
						Intent intent = new Intent();
						intent.setAction("com.melvitix.powerenter.action.Send_msg");
						// setPackage keeps this broadcast inside the app. The receiver in
						// PEEditText is registered for in-app delivery only.
						intent.setPackage(getPackageName());
						intent.putExtra("PEKbdName", PEKbdName);
						intent.putExtra("PEKbdInfo", "TouchInfo");
						intent.putExtra("X", X);
						intent.putExtra("Y", Y);
						sendBroadcast(intent);
						return false;
					}

					// -2, -8 and -9 close without replaying the touch. Exactly one of the three
					// click flags is true, and PEEditText fires the first matching listener.
					if(retval == -2 || retval == -8 || retval == -9) {
						hijackDetection = false;
						Intent intent = new Intent();
						intent.setAction("com.melvitix.powerenter.action.Send_msg");
						intent.setPackage(getPackageName());
						intent.putExtra("PEKbdName", PEKbdName);
						intent.putExtra("PEKbdInfo", "CloseInfo");
						intent.putExtra("PEKbdTouch", false);
						intent.putExtra("PEFinishOnClick", retval == -2);
						intent.putExtra("PELogInOnClick", retval == -8);
						intent.putExtra("PEBottomButtonOnClick", retval == -9);
						sendBroadcast(intent);
						finish();
					} else {
						// -4 closes and passes X and Y. PEKbdTouch follows touchTransparentClosed,
						// so PEEditText replays the tap only when that setting is on.
						if(retval == -4) {
							hijackDetection = false;
							Intent intent = new Intent();
							intent.setAction("com.melvitix.powerenter.action.Send_msg");
							intent.setPackage(getPackageName());
							intent.putExtra("PEKbdName", PEKbdName);
							intent.putExtra("PEKbdInfo", "CloseInfo");
							intent.putExtra("PEKbdTouch", touchTransparentClosed);
							intent.putExtra("X", X);
							intent.putExtra("Y", Y);
							sendBroadcast(intent);
							finish();
						} else {
                            // -6 goes out on the Send_Closed_msg action. PEEditText's receiver
                            // filters only Send_msg, so it does not get this message.
                            if (retval == -6) {
                                hijackDetection = false;
                                Intent intent = new Intent();
                                intent.setAction("com.melvitix.powerenter.action.Send_Closed_msg");
                                intent.setPackage(getPackageName());
                                intent.putExtra("PEKbdName", PEKbdName);
                                intent.putExtra("PEKbdInfo", "PEKBDCloseInfo");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                // Any other result is taken as the new plaintext length.
                                length = retval;
                                int sdkversion = getAndroidSDKVersion();
                                // Only on API 10 is the hidden TextView refilled with one space
                                // per plaintext character.
                                if (sdkversion == Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    edit.setText("");
                                    for (int i = 0; i < PEKbd.getPlaintextLenght(); i++)
                                        edit.append(" ", 0, 1);
                                }

                                // Checks PEKbd's own length, not retval. Example: with maxLength
                                // 6, the sixth character sends "kbdchanged" at once, so the field
                                // shows six masks, and "CloseInfo" with PETextMax follows 100 ms
                                // later.
                                if (whenMaxCloseKbd && maxLength == PEKbd.getPlaintextLenght()) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.melvitix.powerenter.action.Send_msg");
                                    intent.setPackage(getPackageName());
                                    intent.putExtra("PEKbdInfo", "kbdchanged");
                                    intent.putExtra("PEKbdName", PEKbdName);
                                    intent.putExtra("length", PEKbd.getPlaintextLenght());
                                    sendBroadcast(intent);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hijackDetection = false;
                                            Intent intent = new Intent();
                                            intent.setAction("com.melvitix.powerenter.action.Send_msg");
                                            intent.setPackage(getPackageName());
                                            intent.putExtra("PEKbdName", PEKbdName);
                                            intent.putExtra("PEKbdInfo", "CloseInfo");
                                            intent.putExtra("PEKbdTouch", false);
                                            intent.putExtra("PETextMax", true);
                                            sendBroadcast(intent);
                                            finish();
                                        }
                                    }, 100);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction("com.melvitix.powerenter.action.Send_msg");
                                    intent.setPackage(getPackageName());
                                    intent.putExtra("PEKbdInfo", "kbdchanged");
                                    intent.putExtra("PEKbdName", PEKbdName);
                                    intent.putExtra("length", PEKbd.getPlaintextLenght());
                                    sendBroadcast(intent);
                                }
                            }
                        }
					}
				}
			    }
			}
			
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}
	};
	
	/**
	 * Parses the string Build.VERSION.SDK into the API level number.
	 */
	public static int getAndroidSDKVersion() {
		return Integer.valueOf(Build.VERSION.SDK);
	}
	
	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which each branch below calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   	         
		this.keyboardAttrsInit();
		IntentFilter filter = new IntentFilter("com.melvitix.powerenter.action.Close_msg");
		// Listens for PEEditText.closePEKbd, using the same registration helper as the field.
		PEEditText.registerKbdReceiver(this, closeReceiver, filter);
		int sdkversion = getAndroidSDKVersion();
		Window win;
		// Three layouts are built: one for API 10, one for KitKat and later with immersiveStyle
		// on, and one for everything else. All of them add FLAG_SECURE and attach the same
		// renderer and listener.
		if(sdkversion == Build.VERSION_CODES.GINGERBREAD_MR1) {
		    this.root = new RelativeLayout(this);
            win = getWindow();
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
            win.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			this.setContentView(this.root);
			
			this.glView = new GLSurfaceView(this);
			
			// Places the GL surface above the window, with an alpha channel and a translucent
			// format, so areas the keyboard leaves undrawn show through. The config asks for 8
			// bits each of red, green, blue and alpha, a 16-bit depth buffer and no stencil.
			this.glView.setZOrderOnTop(true);
			this.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			this.glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			this.glView.setRenderer(this.PERenderer);
			this.glView.setOnTouchListener(this.kbdViewListener);
			this.glView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			this.root.addView(this.glView);
			// A non-focusable TextView across the top that only ever holds spaces.
			this.edit = new TextView(this);
			this.edit.setFocusable(false);
			this.edit.setGravity(Gravity.TOP);
			this.edit.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			this.edit.setText(" ");
			this.root.addView(edit);
			// After 20 ms, two spaces are appended and the text is then reset to a single space.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					for(int i = 0; i < 2; i++)
					    edit.append(" ", 0, 1);
					edit.setText(" ");
				}
			}, 20);
		}else {
			if(sdkversion >= Build.VERSION_CODES.KITKAT && this.immersiveStyle) {
			    this.root = new RelativeLayout(this);
                win = getWindow();
                win.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                // Translucent status together with fitsSystemWindows pads the root below the
                // status bar.
                win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                root.setFitsSystemWindows(true);  
                root.setClipToPadding(true); 
                this.setContentView(this.root);
                this.glView = new GLSurfaceView(this);
                
                this.glView.setZOrderOnTop(true);
                this.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                this.glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                this.glView.setRenderer(this.PERenderer);
                this.glView.setOnTouchListener(this.kbdViewListener);
                this.root.addView(this.glView);
                this.edit = new TextView(this);
                this.edit.setFocusable(false);
                this.edit.setGravity(Gravity.TOP);
                this.edit.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                this.edit.setText(" ");
                this.root.addView(edit);
                new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        for(int i = 0; i < 2; i++)
                            edit.append(" ", 0, 1);
                        edit.setText(" ");
                    }
                }, 20);
            }else {
			    this.root = new RelativeLayout(this);
                win = getWindow();
                win.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                root.setFitsSystemWindows(true);  
                
                this.setContentView(this.root);
                
                this.glView = new GLSurfaceView(this);
                
                this.glView.setZOrderOnTop(true);
                this.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                this.glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                this.glView.setRenderer(this.PERenderer);
                this.glView.setOnTouchListener(this.kbdViewListener);
                this.glView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                this.root.addView(this.glView);
                this.edit = new TextView(this);
                this.edit.setFocusable(false);
                this.edit.setGravity(Gravity.TOP);
                this.edit.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                this.edit.setText(" ");
                this.root.addView(edit);
                new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        for(int i = 0; i < 2; i++)
                            edit.append(" ", 0, 1);
                        edit.setText(" ");
                    }
                }, 20);
            }
		}
	}
	
	// PEEditText.closePEKbd: closes as the back key does
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The comparison runs from PEKbdName, so an intent without the extra gives false
			// rather than throwing.
			if (PEKbdName.equals(intent.getStringExtra("PEKbdName"))) {
				// The synthetic key has repeat count 0, so it takes the same close path as a real
				// back press.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		}
	};

	/**
	 * Sent on every start, including a return from the background. PEEditText uses it to scroll
	 * the field above the keyboard.
	 */
	@Override
	protected void onStart() {
		super.onStart();	
		Intent intent = new Intent();
		intent.setAction("com.melvitix.powerenter.action.Send_msg");
		intent.setPackage(getPackageName());
		intent.putExtra("PEKbdName", this.PEKbdName);
		intent.putExtra("PEKbdInfo", "StartInfo");
		sendBroadcast(intent);	
	}
	
	protected void onResume() {
		super.onResume();
		// Pairs with glView.onPause in onPause. GLSurfaceView needs both calls to resume and pause
		// its render thread.
		this.glView.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes. Repeats and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			hijackDetection = false;
			Intent intent = new Intent();
            intent.setAction("com.melvitix.powerenter.action.Send_msg");
            intent.setPackage(getPackageName());
            intent.putExtra("PEKbdName", PEKbdName);
            intent.putExtra("PEKbdInfo", "CloseInfo");
            intent.putExtra("PEKbdTouch", false);
            sendBroadcast(intent);
            finish();
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	protected void onPause() {
		// The toast only warns the user. The keyboard is not closed here.
		if(hijackDetection) {
			PEAntiHijackingUtil clsCheckUtil = new PEAntiHijackingUtil(this);
			if(!clsCheckUtil.checkActivity(this)) {
				Toast.makeText(getApplicationContext(), "安全键盘已进入后台，为保障您的安全，请关闭安全键盘", Toast.LENGTH_LONG).show();
			}
		}
		super.onPause();
		// Pauses rendering after the activity's own pause.
		this.glView.onPause();
	}
	
	protected void onStop() {
		super.onStop();
	}
	
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}
}
