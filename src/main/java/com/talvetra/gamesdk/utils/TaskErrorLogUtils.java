/*
 * Turns exceptions from request tasks into failure callbacks on an HttpCallBack. An SDKException
 * keeps its own error code; any other exception is wrapped with MDKError.CLIENT_OTHER. A missing
 * callback is only logged, while callBackNullException throws a parameter error whose message
 * comes from the app's string resources.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;

/**
 * 类名: TaskErrorLogUtils
 * 描述: 异常解析封装工具类
 */
public class TaskErrorLogUtils {
    private TaskErrorLogUtils(){

    }

    /**
     * Holder idiom: sInstance is created the first time getInstance touches HolderClass, and class
     * initialization makes that happen only once.
     */
    private static class HolderClass{
        private static final TaskErrorLogUtils sInstance = new TaskErrorLogUtils();
    }

    public static TaskErrorLogUtils getInstance(){
        return HolderClass.sInstance;
    }

    /**
     * 封装错误日志
     * @param ex 异常信息
     * @param backName CallBackName
     * @param taskName 请求的task
     * @param callBack 回调
     * @param <T>
     */
    public <T> void taskerrorLog(Exception ex, String taskName, String backName, HttpCallBack<T> callBack)
    {
        if(ex != null && ex instanceof SDKException)
        {
            // 对SDKException已处理过的异常直接回调其错误码
            SDKException el = (SDKException) ex;
            if (callBack != null) {
                callBack.doFailure(el, el.getErrorCode());
            }else
            {
                taskCallBackNullLog(backName, taskName);
            }
        }else
        {
            if(ex != null) ex.printStackTrace();
            if (callBack != null) {
                // A null ex also reaches this branch, so a missing exception is still reported as
                // CLIENT_OTHER.
                callBack.doFailure(new SDKException(ex), MDKError.CLIENT_OTHER);
            }else
            {
                MoMoLog.i(backName + " 为null");
            }
        }
    }

    public <T> void taskCallBackNullLog(String backName, String taskName)
    {
        MoMoLog.i(backName + " 为null");
    }

    public <T> void callBackNullException( HttpCallBack<T> callBack, String backName, String taskName) throws SDKException {
        try {
            if (callBack == null) {
                new TaskErrorLogUtils().taskCallBackNullLog( backName, taskName);
                throw new SDKException(MDKError.CLIENT_PARAMETERS, getMsg("sdk_emsg_parmas"));
            }
        } catch (SDKException e) {
            throw e;
        }
    }

    private String getMsg(String key) {
        Context context = SDKKit.defaultkit().getContext();
        String msg = "";
        // Without a context from SDKKit the message stays empty instead of failing. Otherwise the
        // key is looked up by name as a string resource id.
        if (context != null) {
            msg = context.getString(MResource.getIdByName(context, "string", key));
        }
        return msg;
    }
}
