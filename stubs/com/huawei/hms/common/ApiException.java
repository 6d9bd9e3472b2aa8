package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for Huawei Mobile Services' failed call: the exception a failed HMS stand-in task holds,
 * its message made from the status.
 */
public class ApiException extends Exception {

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
    }
}
