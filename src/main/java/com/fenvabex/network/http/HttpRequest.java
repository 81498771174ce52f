/*
 * Holds what HttpUtils sends: ClientBuilder gathers headers and a body, and build turns them into
 * a request whose fields only this package reads.
 */
package com.fenvabex.network.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's headers and JSON body.
 */
public final class HttpRequest {
    final Map<String, String> headers;
    final String body;

    private HttpRequest(ClientBuilder builder) {
        // The request shares the builder's header map rather than copying it.
        headers = builder.headers;
        body = builder.body;
    }

    public static final class ClientBuilder {
        /**
         * LinkedHashMap keeps headers in insertion order; a repeated key overwrites the earlier
         * value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body = "";

        public ClientBuilder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public ClientBuilder addBodyParams(String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
