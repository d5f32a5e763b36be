package com.talvetra.gamesdk.activity;

import android.content.Context;

/**
 * 按名称查找资源ID：SDK的界面、文字、颜色和样式都通过名称取得，不依赖R类。
 */
public class MResource {

    /**
     * @param type 资源类型，如 layout、id、string、color、style、drawable
     * @param name 资源名称
     * @return 资源ID，找不到时为0
     */
    public static int getIdByName(Context context, String type, String name) {
        // This looks only in the app's own package, so SDK resources must be merged into the app.
        // A misspelled name or a wrong type gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
