/*
 * Serializable record of TOTP retry attempts: an atomic counter plus the time of the last retry,
 * in milliseconds. The constructor is private, so instances can only be built through the static
 * create factories.
 */
package io.maple.framework.core.cache.totp;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class TOTPRetryLimitInfo implements Serializable {
    public AtomicInteger getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(AtomicInteger retryCount) {
        this.retryCount = retryCount;
    }

    public long getLastRetryTime() {
        return lastRetryTime;
    }

    public void setLastRetryTime(long lastRetryTime) {
        this.lastRetryTime = lastRetryTime;
    }

    private AtomicInteger retryCount;
    private long lastRetryTime;

    private TOTPRetryLimitInfo(AtomicInteger retryCount, long lastRetryTime) {
        this.retryCount = retryCount;
        this.lastRetryTime = lastRetryTime;
    }

    public static TOTPRetryLimitInfo create(AtomicInteger retryCount, long lastRetryTime) {
        return new TOTPRetryLimitInfo(retryCount, lastRetryTime);
    }

    /**
     * Fresh record, with the counter at 0 and the time set to now.
     */
    public static TOTPRetryLimitInfo create() {
        return new TOTPRetryLimitInfo(new AtomicInteger(), System.currentTimeMillis());
    }
}
