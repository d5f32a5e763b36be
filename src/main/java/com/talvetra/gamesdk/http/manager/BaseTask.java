/*
 * Wraps AsyncTask so subclasses implement executeTask on a worker thread and receive either its
 * result or its thrown exception on the UI thread. doInBackground stores the outcome in an
 * AsyncResult. onPostExecute then runs onTaskFinish before dispatching to onTaskSuccess or
 * onTaskError, whose default behaviour shows the exception message as a toast.
 */
package com.talvetra.gamesdk.http.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * Server请求异步任务基类
 */
public abstract class BaseTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, AsyncResult<Result>> {
    private Context context = null;

    public BaseTask(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeTaskPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API 11 on, the task runs on the shared thread pool, so several tasks can run in
            // parallel instead of one after another on the default serial executor.
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }

    /**
     * 执行具体任务，子类覆盖此方法以在后台运行
     *
     * @throws Exception 操作过程中发生任何异常都直接抛出
     */
    protected abstract Result executeTask(Params... params) throws Exception;

    @Override
    protected final AsyncResult<Result> doInBackground(Params... params) {
        AsyncResult<Result> result = new AsyncResult<Result>();
        try {
            // An exception from executeTask is captured instead of thrown, so a failure reaches
            // onTaskError on the UI thread rather than ending the worker abnormally.
            result.result = executeTask(params);
        } catch (Exception e) {
            result.exception = e;
        }
        return result;
    }

    protected void onPreTask() {
    }

    protected void onTaskSuccess(Result result) {
    }

    protected void onTaskError(Exception e) {
        if (e != null) {
            e.printStackTrace();
            // A null or empty message falls back to the generic unknown-error string.
            if (!StringUtils.isEmpty(e.getMessage())) {
                toast(e.getMessage());
            } else {
                toast(getMsg("sdk_emsg_unkwon"));
            }
        }
    }

    private String getMsg(String key) {
        Context context = SDKKit.defaultkit()
                .getContext();
        String r = "";
        if (context != null) {
            r = context.getString(MResource.getIdByName(
                    context, "string", key));
        }
        return r;
    }

    @Override
    protected final void onPostExecute(AsyncResult<Result> result) {
        onTaskFinish();
        if (result.exception == null) {
            onTaskSuccess(result.result);
        } else {
            onTaskError(result.exception);
        }
    }

    @Override
    protected final void onPreExecute() {
        onPreTask();
    }

    /**
     * 请覆掉此方法定义回收流程，不论任务执行成功还是失败，此方法都会被执行
     */
    protected void onTaskFinish() {
    }

    public void toast(final String text) {
        if (context != null && !StringUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void killAsynctask() {
        if (!isCancelled()) {
            // Passing true interrupts the worker; a cancelled task gets onCancelled instead of
            // onPostExecute, so onTaskFinish and the success and error callbacks do not run.
            this.cancel(true);
        }
    }

    public Context getContext() {
        return this.context;
    }
}
