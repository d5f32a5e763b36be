/*
 * Result callback: success with a value and extra strings, failure, or cancel.
 */
package com.talvetra.gamesdk.http;

public interface HttpCallBack<T> {
    void doSucess(T t, String... args);

    void doFailure(Exception error, int errorCode);

    void doCancel();

}
