package com.amazon.device.iap.model;

/** Stand-in for com.amazon.device.iap.model.UserDataResponse (the stand-in appstore never sends one). */
public final class UserDataResponse {
    private final RequestId requestId;

    public UserDataResponse(RequestId requestId) {
        this.requestId = requestId;
    }

    public RequestId getRequestId() {
        return requestId;
    }
}
