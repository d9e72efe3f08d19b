/*
 * Sends one HTTP request through the shared Volley queue from AppController as soon as it is
 * constructed. It hands the response body text to listener.onItemSelected together with the
 * caller's requestId. A GET goes through sendJsonRequest as a JsonObjectRequest; any other method
 * becomes a form-encoded POST in postRequest that also carries a token header. Errors are only
 * logged, so the listener hears nothing when a request fails.
 */
package com.torvolin.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.torvolin.AppController;
import com.torvolin.listener.OnItemSelectListener;
import com.torvolin.videostatusmaker.Secrets;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequestTask {

    /**
     * Echoed back with each response so one listener can tell several tasks apart.
     */
    int requestId;
    private OnItemSelectListener listener;

    /**
     * method Request.Method.GET sends a GET; any other value sends a form POST. map must be
     * non-null and carry the target under "url".
     */
    public PostRequestTask(Context context, int method, Map<String, String> map,
                           int requestId, OnItemSelectListener listener) {
        boolean isPostRequest;

        if (method == Request.Method.GET)
            isPostRequest = false;
        else
            isPostRequest = true;

        this.listener = listener;
        this.requestId = requestId;

        // The url entry is taken out before sending so it is not posted as a form field; since
        // this is the caller's own map, the caller loses it too.
        String url = map.get("url");
        map.remove("url");

        if (isPostRequest) {
            // isPostRequest is true here, so this always passes Request.Method.POST, even when the
            // caller asked for a method such as PUT.
            postRequest(context, isPostRequest ? Request.Method.POST : Request.Method.GET, url, map);
        } else {
            // The remaining map entries are not sent on a GET; only the url is requested.
            sendJsonRequest(url);
        }
    }

    public void postRequest(Context context, int method, final String url,
                            final Map<String, String> params) {

        Log.d("VIDEOEDITOR", "Url in http " + url);
        Request<String> request = new StringRequest(
                method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The text body is passed on unparsed, with the requestId given to the
                        // constructor.
                        if (response != null) {

                            Log.d("HttpRequester Response", response.toString());

                            listener.onItemSelected(response.toString(),
                                    requestId);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("HttpRequester Error", error.toString());
                // NoConnectionError means the server was never reached; it is logged again at
                // error level.
                if (error instanceof NoConnectionError) {
                    Log.e("ERROR", "volley requester 1" + error.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are rebuilt on each call; if the Secrets lookup throws, the request
                // still goes out without a token header.
                HashMap<String, String> headers = new HashMap<>();
                try {
                    String token = new Secrets().getlonlyapikey("com.torvolin.videostatusmaker");
                    headers.put("token", token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {

                Log.d("HttpRequester", " GetParams");
                new HashMap<String, String>();
                // Volley form-encodes the returned map into the request body; a null or empty map
                // sends no body.
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };


        // Up to 3 retries follow the first attempt, and with a backoff multiplier of 1 each
        // timeout doubles: 20, 40, 80 and 160 seconds. The same POST can therefore reach a slow
        // server up to four times.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 3, 1f));
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Uses Volley's default retry policy, unlike postRequest; the parsed response is turned back
     * into text so the listener gets a string as it does for a POST.
     */
    public void sendJsonRequest(final String url) {

        JSONObject object = null;
        try {
            object = new JSONObject("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    // toString re-serializes the parsed object, so whitespace may differ from the
                    // server's original text.
                    listener.onItemSelected(response.toString(), requestId);
                    Log.d("Jordan", "volley requester response " + response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Jordan", "volley requester 2" + error.toString());
            }
        });


        AppController.getInstance().addToRequestQueue(jsObjectRequest);
    }

}
