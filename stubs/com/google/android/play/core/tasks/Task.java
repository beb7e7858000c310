// Stand-in for Play Core's task (the answer of a Play Store request, see review/ReviewManager): a
// finished request with its result or its failure; listeners hear it on the main thread, after the
// caller's code has run on, as a device service's answer comes.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final ResultT result;
    private final Exception exception;

    public Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Gives null for a failed task, where Play Core's getResult throws a
     * RuntimeExecutionException.
     */
    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
