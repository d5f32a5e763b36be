/*
 * Support-library Fragment base that gives subclasses the same AsyncTask bookkeeping as the
 * activity bases, a reusable progress dialog, a toast helper and a back action. onCreateView
 * records whether the screen is portrait and creates the task list once. execAsyncTask records and
 * starts tasks, and onDestroy marks the fragment destroyed and cancels them. Its onTouch consumes
 * every touch it receives, and back() either pops the fragment back stack or finishes the
 * activity.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.MProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SDK基础Fragment <br/>
 * HTTP的异步操作， 可以在生命周期进行操作。 <br/>
 */
public class BaseFragment extends Fragment implements View.OnTouchListener {

	/** 当前页面是否被销毁 */
	private boolean destroyed = false;
	/** 默认的加载框 */
	private MProgressDialog mProgressDialog;

	  protected int isVerticalScreen;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list is made once, so tasks tracked before a view recreation are still cancelled
		// on destroy.
		if (asyncTasks == null) {
			asyncTasks = new ArrayList<AsyncTask>();
		}
		// isVerticalScreen is 1 for portrait and 0 for anything else.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.isVerticalScreen = 1;
        } else {
        	this.isVerticalScreen = 0;
        }
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	protected void showDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = MProgressDialog.createDialog(getActivity(), msg);
		}
		mProgressDialog.show();
	}

	protected void dismissDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Dropping the reference makes the next showDialog build a fresh dialog; a dialog that
			// exists but is not showing is kept.
			mProgressDialog = null;
		}
	}

	protected void toaster(String msg) {
		Toast.makeText(this.getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 异步任务操作集合
	 */
	private List<AsyncTask> asyncTasks = null;

	/**
	 * <p>
	 * 执行异步任务，并加入任务集合，页面销毁时统一取消 <br/>
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void execAsyncTask(AsyncTask asyncTask) {
		MoMoLog.i("destroyed = "+destroyed);
		MoMoLog.i("execAsyncTask = "+destroyed);
		AsyncTask at = putAsyncTask(asyncTask);
		if (at != null) {
			MoMoLog.i("at = "+at);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				MoMoLog.i("executeOnExecutor = "+at);
			} else {
				MoMoLog.i("execute = "+at);
				at.execute();
			}
		}
	}

	/**
	 * Returns null when the task is null or onCreateView has not yet made the list; otherwise it
	 * returns the given task, added to the list only before onDestroy.
	 */
	public AsyncTask putAsyncTask(AsyncTask asyncTask) {
		if (asyncTask != null && asyncTasks != null) {
			if (!destroyed) {
				asyncTasks.add(asyncTask);
			}
		} else {
			asyncTask = null;
		}
		return asyncTask;
	}

	public AsyncTask removeAsyncTask(AsyncTask asyncTask) {
		if (asyncTask != null && asyncTasks != null) {
			asyncTasks.remove(asyncTask);
		} else {
			asyncTask = null;
		}
		return asyncTask;
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
		cancelAllAysncTasks();
	}

	protected void cancelAllAysncTasks() {
		if (asyncTasks != null) {
			Iterator<AsyncTask> it = asyncTasks.iterator();
			while (it.hasNext()) {
				AsyncTask t = it.next();
				if (t != null) {
					// BaseTask entries go through killAsynctask; other tasks are cancelled with
					// interruption allowed unless already cancelled. The list is cleared
					// afterwards, so a second call finds nothing.
					if (t instanceof BaseTask) {
						((BaseTask) t).killAsynctask();
					} else {
						if (!t.isCancelled()) {
							t.cancel(true);
						}
					}
				}
			}
			asyncTasks.clear();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MoMoLog.i("BaseFragment onTouch");
		// Returning true consumes each touch that reaches a view using this listener, so it is not
		// passed on to views behind it.
		return true;
	}


	
	protected void back(){
        // A true result from BackHandlerHelper pops the activity's support back stack; false
        // finishes the whole host activity.
        if (BackHandlerHelper.handleBackFragment(BaseFragment.this)) {
			MoMoLog.i("pop");
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
			MoMoLog.i("finish");
            getActivity().finish();
        }
	}
}
