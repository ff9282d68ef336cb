/*
 * Sends API calls through OkHttp with an interceptor that adds platform-specific authentication
 * headers. send rewrites the url through NetworkPools.serverUrl, picks a builder by HTTP method,
 * stores the caller's ResponseListener in a concurrent map keyed by the Request, and enqueues the
 * call through the Firebase performance wrapper. One shared callback shape later finds the
 * listener by call.request() and hands it either the body text or a failure. The interceptor runs
 * on OkHttp's worker thread and reads the credential fields and the platform bridge at the moment
 * each request is sent.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Base64Coder;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.net.NetworkPools;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class AuthHttpClient {

    /**
     * Values the interceptor sends as headers on iOS, one field per header.
     */
    private String signature;
    private String salt;
    private String bundleId;
    private String playerId;
    private String publicKeyUrl;
    private String playerUserName;
    private String playerDisplayName;
    private long timestamp;

    /**
     * Written on the calling thread, then read and removed on OkHttp's callback threads, which is
     * why the map is concurrent.
     */
    private final ConcurrentHashMap<Request, ResponseListener> pendingListeners = new ConcurrentHashMap<>();

    private OkHttpClient client;

    /**
     * Sent as the id_token header when the app runs on neither Android nor iOS. It is public so
     * callers can replace the default.
     */
    public String desktopToken;

    public AuthHttpClient() {
        desktopToken = "DESKTOP_ID_TOKEN";
        client = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor()).build();
        // One request at a time: RequestManager hands each response to the oldest pending request,
        // so answers must come back in the order the requests were sent.
        client.dispatcher().setMaxRequests(1);
    }

    /**
     * GET and every other value fall through to doGet, which ignores body, so GET requests may
     * pass a null body.
     */
    public void send(HttpMethod method, RequestBody body, String url, ResponseListener listener) {
        url = NetworkPools.serverUrl(url);
        switch (method) {
            case POST:
                doPost(body, url, listener);
                break;
            case PUT:
                doPut(body, url, listener);
                break;
            case PATCH:
                doPatch(body, url, listener);
                break;
            case DELETE:
                doDelete(body, url, listener);
                break;
            case GET:
            default:
                doGet(url, listener);
                break;
        }
    }

    private void doPost(RequestBody body, String url, ResponseListener listener) {
        // OkHttp rejects POST, PUT and PATCH requests without a body, so requests that use these
        // methods must return a non-null body from buildBody.
        Request request = new Request.Builder().url(url).post(body).build();
        // The listener is stored before enqueue because the callback may run on another thread as
        // soon as the call finishes, and it must find the listener there.
        pendingListeners.put(request, listener);
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), createCallback());
    }

    private void doPut(RequestBody body, String url, ResponseListener listener) {
        Request request = new Request.Builder().url(url).put(body).build();
        pendingListeners.put(request, listener);
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), createCallback());
    }

    private void doPatch(RequestBody body, String url, ResponseListener listener) {
        Request request = new Request.Builder().url(url).patch(body).build();
        pendingListeners.put(request, listener);
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), createCallback());
    }

    private void doDelete(RequestBody body, String url, ResponseListener listener) {
        // delete(body) sends the body with the DELETE. Unlike POST, OkHttp also accepts a null
        // body here.
        Request request = new Request.Builder().url(url).delete(body).build();
        pendingListeners.put(request, listener);
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), createCallback());
    }

    private void doGet(String url, final ResponseListener listener) {
        Request request = new Request.Builder().url(url).build();
        pendingListeners.put(request, listener);
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), createCallback());
    }

    /**
     * The callback holds no state of its own and resolves the listener from the map, so every HTTP
     * method shares it.
     */
    private Callback createCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // call.request() returns the Request given to newCall, not the copy the
                // interceptor rebuilds with headers, so it still matches the map key.
                pendingListeners.get(call.request()).onFailure();
                pendingListeners.remove(call.request());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it. The HTTP status code is not
                // inspected, so replies with any status code reach onSuccess, and RequestManager
                // then decides the outcome from the JSON status field.
                pendingListeners.get(call.request()).onSuccess(response.body().string());
                pendingListeners.remove(call.request());
            }
        };
    }

    // Adds the platform's authentication headers to every request.
    private class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalReq = chain.request();
            Request req;
            // Chooses by platform: Android sends an id token from the platform bridge, iOS sends
            // the stored signature fields, and all other platforms send desktopToken.
            if (Gdx.app.getType() == Application.ApplicationType.Android) {

                String id_token = MainGame.platformBridge.getIdToken();

                String gpg_display_name = MainGame.platformBridge.getGpgDisplayName();

                // A null becomes an empty string because OkHttp's addHeader rejects null values.
                if(id_token == null) id_token = "";
                if(gpg_display_name == null) gpg_display_name = "";

                // The display name is Base64-encoded, and the base64 header below marks it as
                // encoded. This keeps characters that OkHttp does not allow in header values out
                // of the header.
                gpg_display_name = Base64Coder.encodeString(gpg_display_name);

                req = originalReq.newBuilder()
                    .addHeader("platform", "android")
                    .addHeader("id_token", id_token)
                    .addHeader("gpg_display_name", gpg_display_name)
                    .addHeader("base64", "true")
                    .addHeader("version", MainGame.platformBridge.getVersion()+"")
                    .build();
            } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                req = originalReq.newBuilder()
                        .addHeader("platform", "ios")
                        .addHeader("publicKeyUrl", publicKeyUrl)
                        .addHeader("timestamp", Long.toString(timestamp))
                        .addHeader("signature", signature)
                        .addHeader("salt", salt)
                        .addHeader("playerID", playerId)
                        .addHeader("bundleID", bundleId)
                        .addHeader("playerUserName", playerUserName)
                        .addHeader("playerDisplayName", playerDisplayName)
                        .addHeader("version", MainGame.platformBridge.getVersion()+"")
                        .build();
            } else {
                String id_token = desktopToken;
                req = originalReq.newBuilder()
                        .addHeader("platform", "desktop")
                        .addHeader("id_token", id_token)
                        .addHeader("version", MainGame.platformBridge.getVersion()+"")
                        .build();
            }
            // Sends the rebuilt request down the chain. The original request remains the key in
            // pendingListeners.
            return chain.proceed(req);
        }
    }

}
