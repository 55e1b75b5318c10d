package com.valnelor.cities;

import com.valnelor.cities.network.CallbackAdapter;

/**
 * A callback for one request that keeps what arrives; get() and error() wait for it.
 */
public class Reply<T> extends CallbackAdapter<T> {

    private boolean mDone;
    private T mValue;
    private Throwable mError;

    @Override
    public void success(T value) {
        // The outcome is stored before mDone is set, so a waiter that sees the reply done also
        // sees its value or error.
        mValue = value;
        mDone = true;
    }

    @Override
    public void failure(Throwable error) {
        mError = error;
        mDone = true;
    }

    /** The successful reply; a failure fails the test. */
    public T get() {
        // Runs the main looper while waiting, because Retrofit delivers callbacks there.
        StubBackend.await(() -> mDone);
        if (mError != null) {
            throw new AssertionError("Request failed: " + mError, mError);
        }
        return mValue;
    }

    /** The failure; a successful reply fails the test. */
    public Throwable error() {
        StubBackend.await(() -> mDone);
        // Only the error decides: a success whose value is null still counts as success.
        if (mError == null) {
            throw new AssertionError("Request succeeded: " + mValue);
        }
        return mError;
    }
}
