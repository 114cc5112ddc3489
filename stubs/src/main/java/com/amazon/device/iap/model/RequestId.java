package com.amazon.device.iap.model;

import java.util.UUID;

/** Stand-in for com.amazon.device.iap.model.RequestId: identifies one request to the appstore. */
public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public boolean equals(Object other) {
        return other instanceof RequestId && ((RequestId) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
