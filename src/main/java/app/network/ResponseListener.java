package app.network;

/** Receives the reply of a NetworkCall request on the UI thread, keyed by the request's code. */
public interface ResponseListener {
    void onResponse(String code, String response);
}
