/*
 * Runs POST requests on a cached thread pool and hands each result to the main thread through a
 * Handler. Every call's Future is filed under its tag; cancel removes the tag's list and
 * interrupts those futures, and delivery checks that its Future is still listed, so a cancelled
 * call reaches no callback even if its network work already finished. A non-2xx status or an I/O
 * error goes to onFailure, otherwise the body text goes to onSuccess.
 */
package com.fenvabex.network.http;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.network.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends JSON requests off the main thread and answers on it. Requests sent under a tag can be
 * cancelled together; a cancelled request answers nothing.
 */
public final class HttpUtils {
    private static final int TIMEOUT_MS = 10_000;
    private static final HttpUtils instance = new HttpUtils();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<Future<?>>> calls = new HashMap<>();

    public static HttpUtils getInstance() {
        return instance;
    }

    public void post(String tag, String url, HttpRequest request, StringCallback callback) {
        // A one-slot array lets the task refer to its own Future, which exists only once submit
        // returns.
        final Future<?>[] self = new Future<?>[1];
        // Submitting and filing under one lock matters: the delivery step's remove takes the same
        // lock, so it cannot look for the Future before it is listed, even when the request ends
        // at once.
        synchronized (calls) {
            self[0] = executor.submit(() -> {
                String body = null;
                Throwable error = null;
                try {
                    body = execute(url, request);
                } catch (IOException e) {
                    error = e;
                }
                final String result = body;
                final Throwable failure = error;
                mainHandler.post(() -> {
                    // False means cancel already removed this call, so the answer is dropped
                    // without a callback.
                    if (!remove(tag, self[0])) {
                        return;
                    }
                    if (failure != null) {
                        callback.onFailure(failure);
                    } else {
                        callback.onSuccess(result);
                    }
                });
            });
            calls.computeIfAbsent(tag, k -> new ArrayList<>()).add(self[0]);
        }
    }

    public void cancel(String tag) {
        synchronized (calls) {
            List<Future<?>> list = calls.remove(tag);
            if (list != null) {
                // Whether or not the interrupt stops the transfer, the listing check in post keeps
                // the callback from running.
                for (Future<?> future : list) future.cancel(true);
            }
        }
    }

    /** Forgets a finished call; false when it was cancelled. */
    private boolean remove(String tag, Future<?> future) {
        synchronized (calls) {
            List<Future<?>> list = calls.get(tag);
            return list != null && list.remove(future);
        }
    }

    private static String execute(String url, HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Integer division keeps only the status class: 204 / 100 is 2 and passes, 404 / 100
            // is 4 and throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
                // Bytes are collected first and decoded once, so a UTF-8 character split across
                // two 4096-byte chunks still decodes whole.
                return buffer.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
