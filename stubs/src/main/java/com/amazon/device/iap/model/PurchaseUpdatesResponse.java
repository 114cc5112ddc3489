package com.amazon.device.iap.model;

import java.util.List;

/** Stand-in for com.amazon.device.iap.model.PurchaseUpdatesResponse: the user's receipts. */
public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, List<Receipt> receipts) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.receipts = receipts;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /**
     * Unlike the Amazon SDK class, this stub has no hasMore() or getUserData().
     */
    public List<Receipt> getReceipts() {
        return receipts;
    }
}
