// Stand-in for the Parse SDK's bundled Bolts Task: the stand-in SDK completes its work at once, so a task is always done.
package com.parse.boltsinternal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class Task<T> {
    /** Runs each step later on the main thread. */
    public static final Executor UI_THREAD_EXECUTOR = command -> new Handler(Looper.getMainLooper()).post(command);

    private final T result;
    private final Exception error;

    private Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forError(Exception error) {
        return new Task<>(null, error);
    }

    public boolean isFaulted() {
        return error != null;
    }

    public Exception getError() {
        return error;
    }

    public T getResult() {
        return result;
    }

    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
        try {
            Task<R> next = continuation.then(this);
            return next == null ? Task.<R>forResult(null) : next;
        } catch (Exception e) {
            return forError(e);
        }
    }

    /** Runs the continuation on the executor; no caller reads the task that it makes. */
    public <R> void continueWithTask(Continuation<T, Task<R>> continuation, Executor executor) {
        executor.execute(() -> continueWithTask(continuation));
    }

    public <R> Task<R> continueWith(Continuation<T, R> continuation) {
        try {
            return forResult(continuation.then(this));
        } catch (Exception e) {
            return forError(e);
        }
    }
}
