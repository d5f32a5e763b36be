/*
 * Abstract list item that supplies a fee text, a display text and a click action; isShowMore is
 * false unless a subclass overrides it.
 */
package com.talvetra.gamesdk.trade;

abstract class ClickAdapter {
    abstract String getFeeStr(); // 显示的价格

    abstract void onClick(); // 响应点击

    abstract String getDisplayText(); // 显示的文本

    boolean isShowMore() {
        return false;
    }
}
