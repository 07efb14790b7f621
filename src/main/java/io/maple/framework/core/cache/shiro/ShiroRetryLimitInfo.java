/*
 * Serializable record that pairs an atomic retry counter with the time of the last retry, in epoch
 * milliseconds. Instances come from the static create factories or from the public no-arg
 * constructor.
 */
package io.maple.framework.core.cache.shiro;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class ShiroRetryLimitInfo implements Serializable {
    private static final long serialVersionUID = -2739605106084755338L;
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
    /**
     * AtomicInteger lets threads that share one instance increment the count in place; it stays
     * null when the no-arg constructor is used.
     */
    private AtomicInteger retryCount;
    private long lastRetryTime;

    public ShiroRetryLimitInfo() {

    }
    private ShiroRetryLimitInfo(AtomicInteger retryCount, long lastRetryTime) {
        this.retryCount = retryCount;
        this.lastRetryTime = lastRetryTime;
    }

    public static ShiroRetryLimitInfo create(AtomicInteger retryCount, long lastRetryTime) {
        return new ShiroRetryLimitInfo(retryCount, lastRetryTime);
    }

    /**
     * Starts a fresh record with the counter at 0 and lastRetryTime set to the current time.
     */
    public static ShiroRetryLimitInfo create() {
        return new ShiroRetryLimitInfo(new AtomicInteger(), System.currentTimeMillis());
    }
}
