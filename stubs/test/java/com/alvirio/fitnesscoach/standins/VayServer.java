// Stand-in for the Vay server (see README): a WebSocket server on 127.0.0.1 whose replies are
// computed from each request. A process request is answered with the user, exercise and set it
// carried and the size of the JPEG it decoded from its image; every reply carries the
// connection's session_id, and requests after the first must carry it too.
package com.alvirio.fitnesscoach.standins;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import javax.imageio.ImageIO;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class VayServer extends WebSocketServer {
  /** Released once for every connection that has closed. */
  public final Semaphore closedConnections = new Semaphore(0);
  private final CountDownLatch started = new CountDownLatch(1);

  private static class Session {
    final String id = UUID.randomUUID().toString();
    boolean answered;
  }

  /** Starts the server on a free port of 127.0.0.1. */
  public static VayServer startLocal() throws InterruptedException {
    VayServer server = new VayServer();
    server.setReuseAddr(true);
    server.start();
    server.started.await();
    return server;
  }

  private VayServer() {
    super(new InetSocketAddress("127.0.0.1", 0));
  }

  public String url() {
    return "ws://127.0.0.1:" + getPort();
  }

  @Override
  public void onStart() {
    started.countDown();
  }

  @Override
  public void onOpen(WebSocket conn, ClientHandshake handshake) {
    conn.setAttachment(new Session());
  }

  @Override
  public void onMessage(WebSocket conn, String message) {
    Session session = conn.getAttachment();
    JSONObject reply = new JSONObject();
    try {
      reply.put("session_id", session.id);
      try {
        JSONObject request = new JSONObject(message);
        if (session.answered && !session.id.equals(request.optString("session_id"))) {
          reply.put("error", "unknown session_id");
        } else if (!"process".equals(request.optString("command"))) {
          reply.put("error", "unknown command");
        } else {
          BufferedImage image = ImageIO.read(new ByteArrayInputStream(
              Base64.getDecoder().decode(request.getString("image"))));
          if (image == null) {
            reply.put("error", "image is no JPEG");
          } else {
            reply.put("user", request.get("user")).put("exercise", request.get("exercise"))
                .put("set", request.get("set"))
                .put("width", image.getWidth()).put("height", image.getHeight());
          }
        }
      } catch (JSONException | IllegalArgumentException | IOException e) {
        reply.put("error", e.toString());
      }
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    session.answered = true;
    conn.send(reply.toString());
  }

  @Override
  public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    closedConnections.release();
  }

  @Override
  public void onError(WebSocket conn, Exception ex) {
    ex.printStackTrace();
  }
}
