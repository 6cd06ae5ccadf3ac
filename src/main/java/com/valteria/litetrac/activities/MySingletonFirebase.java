/*
 * Keeps one Volley request queue for the whole process, created the first time it is needed and
 * bound to the application context. Callers get it through getmInstance and pass requests to
 * addToRequestQue, which only enqueues them; each request's own listeners receive the response.
 */
package com.valteria.litetrac.activities;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue that the app's requests go through.
 */
public class MySingletonFirebase {
    private static MySingletonFirebase mInstance;
    private final RequestQueue mRequestQueue;

    private MySingletonFirebase(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used to build the queue, and contexts passed later are
     * ignored.
     */
    public static synchronized MySingletonFirebase getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingletonFirebase(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
