/*
 * Mutable pair of a result and an exception, both null until assigned.
 */
package com.talvetra.gamesdk.http.manager;

class AsyncResult<Result> {
    Exception exception;
    Result result;

    public AsyncResult() {
    }
}
