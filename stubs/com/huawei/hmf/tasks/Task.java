package com.huawei.hmf.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Huawei HMS tasks (com.huawei.hmf.tasks), which no registry serves. The HMS stand-ins
 * here finish their work at once, so a task is made already done, with a result or an exception;
 * listeners run on the main looper, posted as a real task would, and listeners bound to an activity
 * are skipped once it is finishing. Nothing here cancels a task, so canceled listeners never run.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        return addOnSuccessListener(null, listener);
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<TResult> listener) {
        if (exception == null) post(activity, () -> listener.onSuccess(result));
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(null, listener);
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (exception != null) post(activity, () -> listener.onFailure(exception));
        return this;
    }

    public Task<TResult> addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        return this;
    }

    private static void post(Activity activity, Runnable call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || !(activity.isFinishing() || activity.isDestroyed())) call.run();
        });
    }
}
