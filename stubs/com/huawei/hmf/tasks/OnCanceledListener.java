package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei HMS tasks: called when a task is canceled (see Task).
 */
public interface OnCanceledListener {
    void onCanceled();
}
