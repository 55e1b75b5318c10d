package com.valnelor.cities.network;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit callback that hands the result on without the raw Response: success(T, Response) goes
 * to success(T) and failure(RetrofitError) to failure(Throwable). The one-argument forms do
 * nothing unless a subclass overrides them.
 */
public class CallbackAdapter<T> implements Callback<T> {

    @Override
    public void success(T t, Response response) {
        success(t);
    }

    @Override
    public void failure(RetrofitError error) {
        // The cast selects the one-argument overload. Without it the call would resolve to this
        // method again and recurse.
        failure((Throwable) error);
    }

    public void success(T t) {
    }

    public void failure(Throwable throwable) {
    }
}
