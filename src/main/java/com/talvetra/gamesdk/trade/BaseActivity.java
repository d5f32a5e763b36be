/*
 * Base for trade activities. It tracks the AsyncTasks it starts so that all of them can be
 * cancelled on destroy. It registers itself as TradeResultStateMannager's pay-finish callback in
 * onCreate and clears that callback in onDestroy. Its destroyed flag feeds into isDestroyed and
 * isFinishing, so both report true once onDestroy has begun.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

abstract class BaseActivity extends Activity implements TradeResultStateMannager.PayFinishCallBack {
    private boolean destroyed = false;
    private List<AsyncTask> asyncTasks = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created here, so putAsyncTask refuses tasks and returns null before
        // onCreate.
        asyncTasks = new ArrayList<>();
        TradeResultStateMannager.getInstance().setPayFinishCallBack(this);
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

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execAsyncTask(AsyncTask asyncTask) {
        // A null result, from a null task or a call before onCreate, means nothing runs; after
        // destroy the task is returned untracked and still executed.
        asyncTask = putAsyncTask(asyncTask);
        if (asyncTask != null) {
            // From Honeycomb on, the thread pool executor lets tasks run in parallel instead of on
            // the default serial queue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asyncTask.execute();
            }
        }
    }

    public AsyncTask putAsyncTask(AsyncTask asyncTask) {
        if (asyncTask == null || asyncTasks == null)
            return null;
        if (!destroyed)
            asyncTasks.add(asyncTask);
        return asyncTask;
    }

    public AsyncTask removeAsyncTask(AsyncTask asyncTask) {
        if (asyncTask == null || asyncTasks == null)
            return null;
        asyncTasks.remove(asyncTask);
        return asyncTask;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed || isFinishing();
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing() || destroyed;
    }

    @Override
    protected void onDestroy() {
        // The trade callback is cleared and the flag set before super.onDestroy, and the tracked
        // tasks are cancelled after it.
        TradeResultStateMannager.getInstance().destoryTradeCallBack();
        destroyed = true;
        super.onDestroy();
        cancelAllAysncTasks();

    }

    protected void cancelAllAysncTasks() {
        if (asyncTasks != null) {
            for (AsyncTask task : asyncTasks) {
                if (task != null) {
                    // BaseTask instances are stopped through killAsynctask; other tasks are
                    // cancelled with interruption unless they are already cancelled.
                    if (task instanceof BaseTask<?, ?, ?>)
                        ((BaseTask<?, ?, ?>) task).killAsynctask();
                    else if (!task.isCancelled())
                        task.cancel(true);
                }

            }
            asyncTasks.clear();
        }
    }

    public void toastInvalidate(CharSequence message) {
        Toaster.showInvalidate(message, Toast.LENGTH_LONG);
    }

    @Override
    public void finishPayPage() {
        this.finish();

    }

    /**
     * Delegates to finishPayPage, which finishes this activity.
     */
    public void closePage() {
        finishPayPage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
