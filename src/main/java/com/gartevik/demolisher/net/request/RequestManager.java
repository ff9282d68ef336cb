/*
 * Matches asynchronous replies to requests purely by order. registerRequest stores a request's
 * callback and queues the request, and obtainListener queues a pooled ResponseListener that the
 * caller passes to AuthHttpClient. When a reply or failure arrives on a network thread, the
 * listener calls into the singleton, which moves the work to the libGDX render thread with
 * postRunnable, dequeues the oldest request and parses the JSON through it. Each send therefore
 * needs exactly one registerRequest and one obtainListener, made in the same order as the sends.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.gartevik.demolisher.util.Log2;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;

public class RequestManager {
    private static RequestManager instance;

    private final JsonReader jsonReader = new JsonReader();
    private final Deque<ApiRequest> pendingRequests = new ArrayDeque<>();
    private final Deque<ResponseListener> activeListeners = new ArrayDeque<>();

    /**
     * The listeners hold no per-request state and forward to instance. Since this pool belongs to
     * the singleton, instance already exists when they run.
     */
    private final Pool<ResponseListener> listenerPool = new Pool<ResponseListener>() {
        @Override
        protected ResponseListener newObject() {
            return create();
        }

        protected ResponseListener create() {
            return new ResponseListener() {
                @Override
                public void onSuccess(final String response) {
                    instance.handleResponse(response);
                }

                @Override
                public void onFailure() {
                    instance.handleFailure();
                }
            };
        }
    };

    private final HashMap<ApiRequest, ResponseCallback> callbacks = new HashMap<>();

    private RequestManager() {

    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) instance = new RequestManager();
        return instance;
    }

    public void handleResponse(final String response) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The oldest listener goes back to the pool. Only the request queue decides which
                // request this reply belongs to.
                ResponseListener l = pollListener();
                releaseListener(l);

                JsonValue v = jsonReader.parse(response);

                String status = "";

                if (v.get("status") != null) status = v.get("status").asString();

                // responses are matched to requests in the order the requests were registered
                ApiRequest apiReq = popPendingRequest();
                ResponseCallback resCallback = callbacks.get(apiReq);
                callbacks.remove(apiReq);

                // A missing status counts as success, so {"guild":{...}} goes to parseSuccess,
                // while "nok" goes to parseError. Any other status value only dequeues the request
                // and calls nothing.
                if (status.equals("ok") || status.length() == 0) {

                    resCallback.onResult(apiReq.parseSuccess(v));

                }
                else if (status.equals("nok")) {

                    resCallback.onFailure(apiReq.parseError(v));
                    Log2.log("not ok status : ", v.toString());
                }
            }
        });
    }

    public void handleFailure() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ApiRequest apiReq = popPendingRequest();
                // A network failure cancels the oldest pending request with a null payload.
                callbacks.get(apiReq).onCancel(null);
            }
        });
    }

    /**
     * Callbacks are keyed by the request object, so registering the same instance twice before its
     * reply keeps only the second callback.
     */
    public void registerRequest(ApiRequest req, ResponseCallback callback) {
        callbacks.put(req, callback);
        pendingRequests.addLast(req);
    }

    public ApiRequest popPendingRequest() {
        return pendingRequests.pollFirst();
    }

    private ResponseListener pollListener() {
        return activeListeners.pollFirst();
    }

    /**
     * Appended here so that handleResponse returns listeners to the pool in the order they were
     * handed out.
     */
    public ResponseListener obtainListener() {
        ResponseListener out = listenerPool.obtain();
        activeListeners.addLast(out);
        return out;
    }

    private void releaseListener(ResponseListener l) {
        listenerPool.free(l);
    }
}
