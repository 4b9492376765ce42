package com.alvirio.fitnesscoach.business;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class VayClient {
    private final WebSocket socket;
    private final static Logger logger = Logger.getLogger(VayClient.class.getName());
    private final MessageListener clientListener;
    private final OkHttpClient client;
    private final String username;

    /**
     * Null until the server's first text message supplies it. Read by sendImage, so it is
     * volatile.
     */
    private volatile String sessionId = null;

    /**
     * Written by setters and read by sendImage, which may run on different threads.
     */
    private volatile String exercise;
    private volatile int setnumber;
    private volatile boolean isConnected = false;

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            isConnected = true;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);

            if (sessionId == null) {
                // The first message is expected to carry the session id
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    // While no session id is known, each text message is parsed for one. On
                    // failure the message is dropped and the next one is tried. The message
                    // carrying the id is still forwarded.
                    sessionId = jsonObject.getString("session_id");
                } catch (JSONException e) {
                    logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
                    return;
                }
            }
            clientListener.onMessage(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            logger.info("Got Bytes message!");
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            // A normal close and a failure both end in close(), so the client is unusable after
            // either.
            close();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
            super.onFailure(webSocket, t, response);
            logger.log(Level.SEVERE, "Socket failure.", t);
            close();
        }
    };

    /**
     * Interface for clients to implement so they can receive messages from the server.
     */
    public interface MessageListener {
        /**
         * Fired when a message is received from the server.
         * @param message The message sent by the server to be handled by the client application.
         */
        void onMessage(String message);
    }

    /**
     * Closes the WebSocket, shuts down the client's dispatcher and marks the client as
     * disconnected.
     */
    public void close() {
        // Normal closure, so the server ends the session and sends no more replies.
        socket.close(1000, null);
        // Stops OkHttp's dispatcher threads. Calls made on this client afterwards are rejected.
        client.dispatcher().executorService().shutdown();
        logger.info("Websocket shutdown.");
        isConnected = false;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Initializes the client and opens the WebSocket connection.
     * @param url The WebSocket URL of the server.
     * @param exercise The name of the exercise the client wishes to engage.
     * @param setnumber The index of the set (such as 3rd set)
     * @param username The name of the user sent with each image
     * @param clientListener The interface the client can implement to receive messages from the server.
     */
    public VayClient(String url, String exercise, int setnumber, String username, MessageListener clientListener) {
        this.clientListener = clientListener;
        this.exercise = exercise;
        this.setnumber = setnumber;
        this.username = username;

        // Read timeout 0 disables it, so an idle socket waiting for server replies is not dropped.
        client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder().url(url).build();
        socket = client.newWebSocket(request, listener);
    }

    /**
     * Send a message to the server.
     * @param message The base64 encoded image to send to the server for processing.
     * @return Whether or not the message was sent properly.
     */
    public boolean sendImage(String message) {
        logger.info("Sending set number " + setnumber);
        // The image is inserted unquoted, which works because Base64 output has no characters that
        // need JSON escaping. The set number is sent as a string.
        String baseMessage = "{\"user\":" + JSONObject.quote(username) + ",\"command\":\"process\",\"exercise\":" + JSONObject.quote(exercise) + ",\"set\":\"" + setnumber + "\",\"image\":\"" + message + "\"";

        // Once the server has assigned a session id, every later request carries it.
        if (sessionId != null) {
            baseMessage += ",\"session_id\":" + JSONObject.quote(sessionId);
        }

        baseMessage += "}";

        // OkHttp queues the frame asynchronously. It returns false if the socket is closing,
        // closed or failed, or if its outgoing buffer is full.
        return socket.send(baseMessage);
    }

    public void setExercise(String exercise) {
        this.exercise = exercise;
    }

    public void setSet(int setnumber) {
        this.setnumber = setnumber;
    }
}
