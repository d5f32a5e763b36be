/*
 * Button with a countdown. startTimerButton sets time to lenght, posts one tick at once and starts
 * a thread that posts one tick per second to a main-Looper handler. Each tick shows whole seconds
 * plus textafter and subtracts 1000. When time reaches zero, the tick re-enables the button, shows
 * textbefore and drops the thread reference, which ends the thread's loop. Clicks reach the
 * caller's listener because setOnClickListener registers only the button itself and keeps any
 * other listener for onClick to forward.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.talvetra.gamesdk.log.MoMoLog;

public class TimerButton extends Button implements View.OnClickListener {  
	
	  
    /**
     * Milliseconds; with 60000 the ticks show 60 down to 2 about a second apart, and the tick that
     * takes time to 0 replaces its label with textbefore.
     */
    private long lenght = 60 * 1000;// 倒计时长度,这里给了默认60秒  
    private String textafter = "秒后重新获取";  
    private String textbefore = "点击获取验证码";  
  
    private OnClickListener mOnclickListener;  
    /**
     * Bound to the main Looper so ticks posted from the background thread change the text on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {  
        public void handleMessage(Message msg) {  
            TimerButton.this.setText(time / 1000 + textafter);  
            time -= 1000;  
            if (time <= 0) {  
                TimerButton.this.setEnabled(true);  
                TimerButton.this.setText(textbefore);  
                clearTimer(); 
            } 
        }  
    };  
  
    /**
     * Volatile so the looping thread sees the null written by clearTimer on the main thread.
     */
    private volatile Thread mThread;   
    public TimerButton(Context context, AttributeSet attrs) {  
        super(context, attrs);     
        setOnClickListener(this);  
    }  
  
    public TimerButton(Context context) {  
        this(context, null);  
    }  
  
    public void startTimerButton() {  
        // Ignored while a countdown runs, since time stays positive until the last tick.
        if (time <= 0) {  		
            initTimer();  
            // A thread object that onClick created but never started is reused here.
            if (mThread == null) {  
                mThread = new Thread(new SleepThread());  
            }  
            mThread.start();
            setText(time + textafter); 	
            setEnabled(false); 
        }  
    }  
    
  
    @Override  
    public void setOnClickListener(OnClickListener l) {  
        // The constructor passes the button itself, which is registered with the View; any other
        // listener is only stored and called from onClick.
        if (l instanceof TimerButton) {  
            MoMoLog.i("l instanceof TimerButton");  
            super.setOnClickListener(l);  
        } else {  
            mOnclickListener = l;  
        }  
    }  
  
    @Override  
    public void onClick(View v) {         
        if (mOnclickListener != null) {  
            mOnclickListener.onClick(v);  
        }  
        // Only creates the thread object; starting it is left to startTimerButton.
        if (mThread==null) {
			mThread = new Thread(new SleepThread());  
		}
    }  
    private void initTimer(){  
        time = lenght;  
        // The immediate tick updates the label without waiting for the thread's first one-second
        // sleep.
        handler.sendEmptyMessage(1);  
    }  
    /**
     * Dropping the reference is what stops the thread, which compares mThread with itself after
     * each sleep.
     */
    public void clearTimer(){  
         if(mThread!=null){
        	 mThread=null;
        }         
    }  
    /** A button that leaves its window (its screen is gone) stops its countdown's thread. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearTimer();
    }
    private class SleepThread implements Runnable{  
        public void run() {  
            // Ticks while the handler has not yet taken time to 0 and this is still the button's
            // thread: once clearTimer has dropped it (or a new countdown replaced it), it stops.
            while (time > 0) {  
              try {  
                Thread.sleep(1000);  
                if (mThread != Thread.currentThread()) {
                    break;
                }
                handler.sendEmptyMessage(1);  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
           }  
        }  
    }  
    /**
     * Written by the handler on the main thread and read in the background loop, hence volatile.
     */
    private volatile long time;  
    public TimerButton setTextAfter(String text) {  
        this.textafter = text;  
        return this;//这些set方法返回this,可以直接点  
    }  
  
    /**
     * Shows the text at once, while a new textafter appears only from the next tick.
     */
    public TimerButton setTextBefore(String text) {  
        this.textbefore = text;  
        setText(textbefore);  
        return this;  
    }  
    
    /**
     * The new length is copied into time only at the next startTimerButton call.
     */
    public TimerButton setLenght(long mLenght){
    	this.lenght = mLenght;
    	return this;
    }
}
