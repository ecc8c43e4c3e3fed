// Stands in for okhttputils' RequestCall: runs a built request now (execute()) or in the background with the
// outcome handed to a Callback on the main thread (execute(Callback)); per-call timeouts replace the 10 s default.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private long connTimeOut, readTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long millis) {
        connTimeOut = millis;
        return this;
    }

    public RequestCall readTimeOut(long millis) {
        readTimeOut = millis;
        return this;
    }

    private Call newCall() {
        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        if (connTimeOut > 0 || readTimeOut > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (connTimeOut > 0) {
                b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            if (readTimeOut > 0) {
                b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            client = b.build();
        }
        return client.newCall(request);
    }

    public Response execute() throws IOException {
        return newCall().execute();
    }

    /** A reply that is not 2xx counts as an error, like a failed connection. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        newCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                Exception error = null;
                Object result = null;
                try {
                    if (!response.isSuccessful()) {
                        error = new IOException("request failed , reponse's code is : " + response.code());
                    } else {
                        result = callback.parseNetworkResponse(response, 0);
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    response.close();
                }
                final Exception fError = error;
                final Object fResult = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fError != null) {
                            callback.onError(call, fError, 0);
                        } else {
                            callback.onResponse(fResult, 0);
                        }
                    }
                });
            }
        });
    }
}
