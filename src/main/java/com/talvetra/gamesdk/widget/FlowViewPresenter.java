/*
 * Hides the view after a quiet period: a runnable scheduled 2000 ms ahead on a Handler sends a
 * message back to the same Handler, and handling that message calls hideToEdge on the view. The
 * Handler is created in the constructor with no Looper argument, so it is bound to the
 * constructing thread's Looper, and hideToEdge runs on that thread.
 */
package com.talvetra.gamesdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talvetra.gamesdk.log.MoMoLog;

class FlowViewPresenter {
	private FlowViewHandler flowViewHandler;
	private IFlowView mView;
	public static final int NOTIFY_TODO_ANIMATION = 0x00100001;
	
	private Runnable idleTimerRunnable = new Runnable() {
		@Override
		public void run() {
			flowViewHandler.obtainMessage(
					NOTIFY_TODO_ANIMATION).sendToTarget();
		}
	};;
	
	public FlowViewPresenter(IFlowView view,Context context){
		mView=view;
		flowViewHandler=new FlowViewHandler();
		if (context==null) {
			MoMoLog.e("===FlowViewPresenter初始化的时候context为空===");
		}
	}
	public void startIdleTimer() {
		flowViewHandler.postDelayed(idleTimerRunnable, 2000);
	}

	public void cancelIdleTimer() {
		flowViewHandler.removeCallbacks(idleTimerRunnable);
	}

	/**
	 * Removing before posting restarts the 2000 ms wait from this call, so repeated resets keep
	 * pushing the hide back; removeCallbacks also clears any extra copies that repeated
	 * startIdleTimer calls have queued.
	 */
	public void resetIdleTimer() {
		flowViewHandler.removeCallbacks(idleTimerRunnable);
		flowViewHandler.postDelayed(idleTimerRunnable, 2000);
	}
	
	
	@SuppressLint("HandlerLeak")
	class FlowViewHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case NOTIFY_TODO_ANIMATION:
					mView.hideToEdge();
					break;
				default:
					break;
				}
			}
	}
	
}
