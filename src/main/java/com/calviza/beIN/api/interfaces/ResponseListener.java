package com.calviza.beIN.api.interfaces;

import com.calviza.beIN.beans.BaseResponse;

/**
 * Receives a request's reply on the main thread. The response is null when the request failed
 * before a reply was read.
 */
public interface ResponseListener<T> {
    void onResponse(BaseResponse<T> response);
}
