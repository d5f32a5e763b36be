/*
 * Plain Activity base that tracks the AsyncTasks it starts and cancels them when it is destroyed,
 * and adds a reusable progress dialog and a short toast helper. execAsyncTask passes a task
 * through putAsyncTask, which records it, and then starts it on the shared thread pool. onDestroy
 * sets the destroyed flag before cancelling, so no task is recorded once cleanup has begun.
 * isDestroyed and isFinishing both include that flag, so either reports true from the start of
 * onDestroy.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.widget.MProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SDK基础Activity <br/>
 * HTTP的异步操作， 可以在生命周期进行操作。 <br/>
 */
class BaseActivity extends Activity {

	/** 当前页面是否被销毁 */
	private boolean destroyed = false;
	/** 默认的加载框 */
	private MProgressDialog mProgressDialog;
	/** 异步任务操作集合 */
	private List<AsyncTask> asyncTasks = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list exists only from here on; putAsyncTask returns null for a task given before
		// onCreate, and execAsyncTask then does not start it.
		asyncTasks = new ArrayList<AsyncTask>();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * <p>
	 * 执行异步任务，并加入任务集合，页面销毁时统一取消 <br/>
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void execAsyncTask(AsyncTask asyncTask) {
		AsyncTask at = putAsyncTask(asyncTask);
		if (at != null) {
			// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool is
			// named to let tracked tasks run side by side.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				at.execute();
			}
		}
	}

	/**
	 * Returns null only when the task or the list is null; otherwise it returns the same task, and
	 * records it only while destroyed is false.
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
	public boolean isDestroyed() {
		return destroyed || isFinishing();
	}

	@Override
	public boolean isFinishing() {
		return super.isFinishing()|| destroyed;
	}

	@Override
	protected void onDestroy() {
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

	protected void showDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = MProgressDialog.createDialog(this, msg);
		}
		mProgressDialog.show();
	}

	protected void dismissDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	protected void toaster(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
