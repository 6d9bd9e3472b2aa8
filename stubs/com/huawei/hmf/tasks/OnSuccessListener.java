package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei HMS tasks: called with the result of a task that succeeded (see Task).
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
