package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei HMS tasks: called with the exception of a task that failed (see Task).
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
