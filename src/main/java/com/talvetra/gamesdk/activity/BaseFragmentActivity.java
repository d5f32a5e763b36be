/*
 * FragmentActivity base with the same task bookkeeping as the plain Activity base. Tasks started
 * through execAsyncTask are kept in a list created in onCreate, and onDestroy raises the destroyed
 * flag and then cancels and clears every entry. A single MProgressDialog is reused across
 * showDialog calls until dismissDialog closes it and drops the reference.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.widget.MProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SDK基础FragmentActivity <br/>
 * HTTP的异步操作， 可以在生命周期进行操作。 <br/>
 */
public class BaseFragmentActivity extends FragmentActivity {

	/** 当前页面是否被销毁 */
	private boolean destroyed = false;
	/** 默认的加载框 */
	private MProgressDialog mProgressDialog;
	/** 异步任务操作集合 */
	private List<AsyncTask> asyncTasks = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				at.execute();
			}
		}
	}

	/**
	 * A null task, or a list not yet created, yields null, which execAsyncTask treats as do not
	 * run; a task given once destroyed is set is returned but not added to the list.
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
		// isFinishing is the overridden version below, so this is true once onDestroy has begun or
		// the activity is finishing.
		return destroyed || isFinishing();
	}

	@Override
	public boolean isFinishing() {
		return super.isFinishing() || destroyed;
	}

	@Override
	protected void onDestroy() {
		// Raising the flag before cancelling keeps putAsyncTask from adding entries while the list
		// is being cleared.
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
					// BaseTask entries are stopped through their own killAsynctask; any other task
					// gets cancel(true), which may interrupt its running thread, and only if it is
					// not cancelled already.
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

	/*************************** 其他业务处理 ********************************/

	protected void showDialog(String msg) {
		// An existing dialog is reused as it is, so msg only takes effect when no dialog is held.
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
