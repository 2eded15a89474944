/*
 * Lazily creates one Volley RequestQueue on the application context, so no activity is held, and
 * adds requests to it. getInstance is synchronized, so concurrent first calls still share a single
 * instance.
 */
package br.com.talsator.xair;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue.
 */
public class Handler {

    private static Handler mInstance;
    private final RequestQueue requestQueue;

    private Handler(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized Handler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Handler(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQue(Request<T> request) {
        requestQueue.add(request);
    }
}
