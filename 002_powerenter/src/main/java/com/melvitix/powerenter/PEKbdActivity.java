package com.melvitix.powerenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PEKbdActivity extends Activity {
	private RelativeLayout root ;
	private GLSurfaceView glView;
	private PEJNILib saKbd ;
	
	
	private String PEKbdName;
	protected Vibrator vibrator;  
	protected boolean 	vibrator_flag;
	private boolean whenMaxCloseKbd;
	private	int maxLength;
	
	private TextView edit;
	
	private float screenWidth ;
	private float screenHeigh ;
	private int KbdhoveType ;
	
	private void keyboardAttrsInit() {
		//获得Bundle
    	Bundle bundle = getIntent().getExtras();
    	saKbd = new PEJNILib(bundle.getString("saEditTextName"));
    	PEKbdName = bundle.getString("saEditTextName");    
    	vibrator_flag = bundle.getBoolean("kbdVibrator");    	
    	whenMaxCloseKbd = bundle.getBoolean("whenMaxCloseKbd");
    	maxLength  =       bundle.getInt("maxLength");
  	    	
        //计算屏幕宽度和纵向
        DisplayMetrics dm =new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeigh = dm.heightPixels;
        
        if(screenWidth> screenHeigh)
        {
          	short kbdtype = 0;
        	saKbd.setSoftKbdType(kbdtype);
        }
	}
    private GLSurfaceView.Renderer PERenderer = new GLSurfaceView.Renderer() {

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			saKbd.surfaceCreated();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			//根据宽、高判断横竖屏
			if(screenWidth < screenHeigh){
				KbdhoveType = 0;
			}else if(screenHeigh < screenWidth){
				KbdhoveType = 1;
				
			}
			saKbd.setKbdhoveType(KbdhoveType,width,height);
			saKbd.surfaceChanged(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) { 
			saKbd.drawFrame();
		}

	};


	private View.OnTouchListener kbdViewListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int retval = 0 ;

			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				float X = event.getX();
				float Y = event.getY();
				retval = saKbd.touchEvent(event.getAction(), X, Y);
				
				// 判定是否需要震动
				if (vibrator_flag) {
					if (retval == -1 && event.getAction() == MotionEvent.ACTION_DOWN) {
						vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(50);
					}
				}
				
				if (retval == -1 || retval == -3 || retval == -5) {
					return true;
				} else if (retval == -2) {
					
					finish();
					// 创建一个Intent实例intent，指定相应的Action
                   Intent intent=new Intent();	
                   intent.setAction(KBDAction);   
                   //PEKbdName
                    intent.putExtra("PEKbdName",PEKbdName);
                    intent.putExtra("PEKbdInfo", "CloseInfo");
                    intent.putExtra("PEKbdTouch", false);
                    intent.setPackage(getPackageName());
                   sendBroadcast(intent); 
					
				} else if(retval == -4){
					
					finish();
					// 创建一个Intent实例intent，指定相应的Action
                    Intent intent=new Intent();	
                    intent.setAction(KBDAction);  
                    //PEKbdName
                    intent.putExtra("PEKbdName",PEKbdName);
                    intent.putExtra("PEKbdInfo", "CloseInfo");
                    intent.putExtra("PEKbdTouch", true);
                    intent.setPackage(getPackageName());
                    intent.putExtra("X", X );
                    intent.putExtra("Y", Y);
                    sendBroadcast(intent); 	    
				}
				else {
					
					
				    int sdkversion = getAndroidSDKVersion();
                    if(sdkversion==10)
                    {
        	            edit.setText("");
        		        for(int i = 0; i < saKbd.getPlaintextLenght(); i++) {
        			    edit.append(" ",0,1);
        		        }
                    }
					
					
					if(whenMaxCloseKbd)
					{
						if(maxLength == saKbd.getPlaintextLenght())
						{
							finish();
							// 创建一个Intent实例intent，指定相应的Action
    	                    Intent intent=new Intent();	
    	                    intent.setAction(KBDAction);  
    	                    //PEKbdName
    	                    intent.putExtra("PEKbdName",PEKbdName);
    	                    intent.putExtra("PEKbdInfo", "CloseInfo");
    	                    intent.putExtra("PEKbdTouch", false);
    	                    intent.setPackage(getPackageName());
    	                   sendBroadcast(intent); 
						}
					} 
					
                    //内容改变，发广播		
					// 创建一个Intent实例intent，指定相应的Action
					Intent intent = new Intent();
					intent.setAction(KBDAction);
					// 存放额外的信息，第一个参数是key，第二个是值
					intent.putExtra("PEKbdInfo", "kbdchanged");
					// PEKbdName
					intent.putExtra("PEKbdName", PEKbdName);
					intent.putExtra("length", saKbd.getPlaintextLenght());
					intent.setPackage(getPackageName());
					// 发送广播
					sendBroadcast(intent);

				}
			}
			return false;
		}
	};
    private String KBDAction = "com.melvitix.powerenter.action.Send_msg";

    
    @SuppressWarnings("deprecation")
	public static int getAndroidSDKVersion() {
	    int version = 0;
	    version = Integer.valueOf(Build.VERSION.SDK);
	    return version;
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int sdkversion = getAndroidSDKVersion();
		
		if(sdkversion==10)//如果是2.3系统
		{ 
			
			root = new RelativeLayout(this);
			Window win = getWindow();	    	
		    win.addFlags(WindowManager.LayoutParams.FLAG_SECURE); 
		    setContentView(root);
			
			
			keyboardAttrsInit();
			
			
			glView = new GLSurfaceView(this);
			glView.setZOrderOnTop(true);
		    //保持键盘透明
			glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			//保持键盘透明
			glView.getHolder().setFormat(PixelFormat.TRANSLUCENT); 
			glView.setRenderer( PERenderer );
			glView.setOnTouchListener( kbdViewListener );
			glView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			root.addView(glView);
			
			edit = new TextView(this);
			edit.setFocusable(false);
			edit.setGravity(Gravity.TOP);
			edit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		    edit.setText("a");
	        root.addView(edit);
	         
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	            public void run() {

	              for(int i = 0; i < 2; i++) {
	             	edit.append("a",0,1);
	              }
	               edit.setText(" ");
	            }
	        },  50); 

	        handler.postDelayed(new Runnable() {
	            public void run() {

	              for(int i = 0; i < 2; i++) {
	             	edit.append("a",0,1);
	              }
	               edit.setText(" ");
	            }
	        },  100); 
		}
		else//如果不是2.3系统
		{
			root = new RelativeLayout(this);
			Window win = getWindow();	    	
		    win.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		    setContentView(root);
			
			keyboardAttrsInit();
			glView = new GLSurfaceView(this);
			glView.setZOrderOnTop(true);
		    //保持键盘透明
			glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			//保持键盘透明
			glView.getHolder().setFormat(PixelFormat.TRANSLUCENT); 
			glView.setRenderer( PERenderer );
			glView.setOnTouchListener( kbdViewListener );			
			root.addView(glView);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
        //创建一个Intent实例intent，指定相应的Action	            
        Intent intent=new Intent();
        //设置action
        intent.setAction(KBDAction);
        //存放额外的信息，第一个参数是key，第二个是值
        intent.putExtra("PEKbdName", PEKbdName);
        intent.putExtra("PEKbdInfo", "StartInfo");
        intent.setPackage(getPackageName());
        sendBroadcast(intent); 
	}


	// 在激活时恢复渲染
	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}

	// 在暂停时暂停渲染
	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
