/*
 * Decides whether a back press is consumed. Visible fragments that implement FragmentBackHandler
 * are asked first, and the fragment back stack is popped only when none of them consumes it.
 * handleBackFragment only checks whether a fragment's manager has anything to pop.
 */
package com.talvetra.gamesdk.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 返回键分发：先交给实现了 FragmentBackHandler 的可见Fragment，再回退Fragment栈。
 */
public class BackHandlerHelper {

    /**
     * @return true 表示返回键已被处理（Fragment拦截或回退了Fragment栈），Activity不必再处理
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            // Walks from the end of the list so the most recently added fragment gets the first
            // chance; the first one that returns true stops the walk.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof FragmentBackHandler && fragment.isVisible()
                        && ((FragmentBackHandler) fragment).onBackPressed()) {
                    return true;
                }
            }
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * @return true 表示该Fragment可以从栈中弹出，false 表示应关闭所在的Activity
     */
    public static boolean handleBackFragment(BaseFragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        // A fragment with no manager gives a null fm, which counts as nothing to pop.
        return fm != null && fm.getBackStackEntryCount() > 0;
    }
}
