/*
 * Builds a new HttpClient that copies the proxy, authenticator, cookie handler, connect timeout,
 * HTTP version and redirect policy from an existing client. Settings not copied, such as the
 * executor and SSL context, take the builder's defaults.
 */
package com.galvevo.gpt.api;

import java.net.http.HttpClient;

public class HttpClientUtils {
    public static HttpClient clone(HttpClient httpClient) {
        HttpClient.Builder builder = HttpClient.newBuilder();


        httpClient.proxy().ifPresent(builder::proxy);
        httpClient.authenticator().ifPresent(builder::authenticator);
        httpClient.cookieHandler().ifPresent(builder::cookieHandler);
        httpClient.connectTimeout().ifPresent(builder::connectTimeout);
        builder.version(httpClient.version());
        builder.followRedirects(httpClient.followRedirects());

        return builder.build();
    }
}
