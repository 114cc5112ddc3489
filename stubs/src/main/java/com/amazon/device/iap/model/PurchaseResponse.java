package com.amazon.device.iap.model;

/** Stand-in for com.amazon.device.iap.model.PurchaseResponse: the outcome of one purchase; a receipt only on success. */
public final class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt receipt) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /**
     * Unlike the Amazon SDK's PurchaseResponse, this stub has no getUserData().
     */
    public Receipt getReceipt() {
        return receipt;
    }
}
