package com.ixlerel.dev425039.app710032;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes for PendingIntents, a new one on every call, so that no two pending
 * intents of the app are matched with each other.
 */
public final class RequestCodes {

    private static final AtomicInteger lastCode = new AtomicInteger(1000);

    private RequestCodes() {
    }

    /**
     * Returns the next unused request code.
     */
    public static int next() {
        return lastCode.incrementAndGet();
    }
}
