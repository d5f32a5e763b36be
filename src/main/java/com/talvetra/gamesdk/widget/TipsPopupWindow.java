/*
 * Shows a welcome tip in its own window. The constructor inflates a layout, wraps it in a
 * FrameLayout, adds that straight to the WindowManager with the caller's params, writes the name
 * plus a fixed suffix and hides it. startEnterAnimation waits one second, shows the window and
 * slides the inner view for one second. When that slide ends, revomeFromWindow reads the view's
 * position and initDisappearAnimation slides it back after two more seconds. The window is removed
 * only when that second slide ends, so a full cycle takes about five seconds.
 */
package com.talvetra.gamesdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.log.MoMoLog;

public class TipsPopupWindow{
	private Context mContext;
	private View popView;
	private FrameLayout popWindowWrap;
	/**
	 * Inner view found by id that both slides run on and whose postDelayed supplies the delays.
	 */
	private View animationControler;
	
	
	@SuppressLint("NewApi")
	public TipsPopupWindow(Context context,String name,WindowManager.LayoutParams popupWindowLayoutParams) {
		mContext=context;
		popWindowWrap=new FrameLayout(mContext);
		MoMoLog.i("package name is "+context.getPackageName());
		LayoutInflater layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		popView=layoutInflater.inflate(MResource.getIdByName(context, "layout", "sdk_toast_login"), null);
		// The caller's params go on the wrapper and then to addView, so the caller chooses the
		// window type and position.
		popWindowWrap.setLayoutParams(popupWindowLayoutParams);
		
		popWindowWrap.addView(popView);
		WindowManager mWindowManager=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(popWindowWrap, popWindowWrap.getLayoutParams());
		
		animationControler=popWindowWrap.findViewById(MResource.getIdByName(context, "id", "layout_toast"));
		TextView txtView=(TextView) popWindowWrap.findViewById(MResource.getIdByName(context, "id", "txt_welcome"));
		txtView.setText(name+",欢迎回来");
		// The window stays attached but invisible until startEnterAnimation runs.
		popWindowWrap.setVisibility(View.GONE);
		
	}
	
	public void startEnterAnimation(){
		// If the layout has no view with that id, no animation runs and the window is never
		// removed.
		if (animationControler!=null) {
			animationControler.postDelayed(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					popWindowWrap.setVisibility(View.VISIBLE);
				
					Rect rect=new Rect();	
					// The rect is used only in the log line below.
					animationControler.getGlobalVisibleRect(rect);
					int[] location1=new int[2];
		            animationControler.getLocationInWindow(location1);
		            // TranslateAnimation takes pixel offsets from the view's laid-out spot; a view
		            // at (20, 300) with height 80 moves from offset (20, 220) to (20, 300).
		            TranslateAnimation enterAnimation=new TranslateAnimation(location1[0], location1[0], location1[1]-animationControler.getHeight(), location1[1]);
		            MoMoLog.w("location1[0]="+location1[0]+",location1[1]="+location1[1]+",top="+rect.top);
		            enterAnimation.setDuration(1000);
		            enterAnimation.setAnimationListener(new Animation.AnimationListener() {
			   		     	
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// The end of the entry slide starts the exit sequence.
								revomeFromWindow();
							}
						});
		            animationControler.startAnimation(enterAnimation);
				}
			},1000);
			
		}
	}
	private void initDisappearAnimation(int[] location1,int delayTime){
		if (animationControler!=null) {
		
		 // Mirrors the entry slide, going from the stored location up by the view's height.
		 final TranslateAnimation displayAnimation=new TranslateAnimation(location1[0], location1[0], location1[1], location1[1]-animationControler.getHeight());
	            displayAnimation.setDuration(1000);
	            displayAnimation.setAnimationListener(new Animation.AnimationListener() {
	   		     	
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The only place the wrapper is taken out of the WindowManager.
						WindowManager mWindowManager=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
						mWindowManager.removeView(popWindowWrap);			
					}
				});
			animationControler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animationControler.startAnimation(displayAnimation);	
				}
			},delayTime);	
		
		}
	}
	public void revomeFromWindow(){
		if (animationControler!=null) {
			 int[] location= new int[2];
		     animationControler.getLocationInWindow(location);
			// 2000 ms is how long the tip stays before sliding away.
			initDisappearAnimation(location,2000);
		}
	}
	
	/**
	 * Changes only the inflated view; the wrapper window stays attached either way.
	 */
	public void setVisiable(boolean visiable) {
		popView.setVisibility(visiable?View.VISIBLE:View.GONE);
	}
	
}
