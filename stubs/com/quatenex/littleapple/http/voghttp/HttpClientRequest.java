// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.http.voghttp;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the application. Responses are delivered on the main thread.
 */
public class HttpClientRequest {

    private static HttpClientRequest instance;

    private final Context appContext;
    private final RequestQueue requestQueue;

    private HttpClientRequest(Context appContext) {
        this.appContext = appContext;
        this.requestQueue = Volley.newRequestQueue(appContext);
    }

    /**
     * The shared instance; only the application context is kept (a new application, as in a
     * fresh test, gets a new queue).
     */
    public static synchronized HttpClientRequest getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new HttpClientRequest(appContext);
        }
        return instance;
    }

    /**
     * Queues the request, tagged with tag when it is not null.
     */
    public <T> void addRequest(Request<T> request, String tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    /**
     * Cancels every queued or running request with this tag; they deliver no callback.
     */
    public void cancelAllRequests(String tag) {
        requestQueue.cancelAll(tag);
    }
}
