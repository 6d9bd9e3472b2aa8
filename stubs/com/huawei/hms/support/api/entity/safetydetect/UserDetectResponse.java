package com.huawei.hms.support.api.entity.safetydetect;

/**
 * Stand-in for Huawei HMS Safety Detect's detection answer: the token SafetyDetectClient made.
 */
public class UserDetectResponse {
    private final String responseToken;

    public UserDetectResponse(String responseToken) {
        this.responseToken = responseToken;
    }

    public String getResponseToken() {
        return responseToken;
    }
}
