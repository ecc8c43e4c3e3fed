// Stands in for okhttputils' OtherRequestBuilder: a PUT or DELETE with a given body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.RequestBody;

public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody body;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody body) {
        this.body = body;
        return this;
    }

    /** A text body without a media type. */
    public OtherRequestBuilder requestBody(String content) {
        this.body = RequestBody.create(null, content);
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(request.method(method, body).build());
    }
}
