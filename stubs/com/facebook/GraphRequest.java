// Stand-in for the Facebook SDK's Graph API request: a real HTTP request to the Graph address, the
// system property facebook.graph (https://graph.facebook.com by default; a run or a test points it
// at a local server), with the parameters and the access token in the query; the answer's JSON
// object, or its "error" message, comes back on the main thread.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private HttpMethod httpMethod = HttpMethod.GET;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphResponse response = execute();
            main.post(() -> callback.onCompleted(response));
        }).start();
    }

    private GraphResponse execute() {
        Uri.Builder url = Uri.parse(System.getProperty("facebook.graph", "https://graph.facebook.com")).buildUpon()
                .appendEncodedPath(graphPath.replaceFirst("^/", ""));
        for (String key : parameters.keySet()) {
            // Only String values are read: Bundle.getString gives null for other types, which the
            // Facebook SDK would send as text.
            url.appendQueryParameter(key, parameters.getString(key));
        }
        if (accessToken != null) {
            url.appendQueryParameter("access_token", accessToken.getToken());
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
            // A POST keeps its parameters in the query here, while the Facebook SDK sends them in
            // the body.
            connection.setRequestMethod(httpMethod.name());
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                 Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                JSONObject json = new JSONObject(body.hasNext() ? body.next() : "{}");
                JSONObject error = json.optJSONObject("error");
                return error == null ? new GraphResponse(json, null) : new GraphResponse(null, new FacebookRequestError(error.optString("message")));
            }
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
    }
}
