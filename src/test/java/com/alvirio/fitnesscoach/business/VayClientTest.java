/*
 * Drives VayClient against a local WebSocket server from VayServer. That server echoes each
 * process request's user, exercise, set and decoded JPEG size, and tags every reply with its
 * connection's session id. Replies reach the test through the client's callback, which feeds a
 * blocking queue. The test sends a small JPEG, changes the exercise and set between two sends, and
 * then checks that close ends the connection on both sides.
 */
package com.alvirio.fitnesscoach.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvirio.fitnesscoach.standins.VayServer;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class VayClientTest {
    @Test
    public void everyImageCarriesTheSessionIdAndTheCurrentExerciseAndSetUntilClose() throws Exception {
        VayServer server = VayServer.startLocal();
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        VayClient client = new VayClient(server.url(), "pushup", 1, "anna", replies::add);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 32x24 image is used, so the echoed size shows that the server decoded this very JPEG.
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String image = Base64.getEncoder().encodeToString(jpeg.toByteArray());
        // Polls up to 100 times at 50 ms, about 5 seconds in all, for the connection to open
        // before the first send.
        for (int i = 0; i < 100 && !client.isConnected(); i++) {
            Thread.sleep(50);
        }

        assertTrue(client.sendImage(image));
        // The first reply fixes the session id that the second reply is compared against.
        JSONObject first = new JSONObject(replies.poll(5, TimeUnit.SECONDS));
        client.setExercise("squat");
        client.setSet(2);
        assertTrue(client.sendImage(image));
        // The server answers an error to a later image without the session's id.
        JSONObject second = new JSONObject(replies.poll(5, TimeUnit.SECONDS));
        assertFalse(second.toString(), second.has("error"));
        // A matching session id shows that the second request went over the same connection and
        // carried the id.
        assertEquals(first.get("session_id"), second.get("session_id"));
        assertEquals("anna squat 2 32x24", second.get("user") + " " + second.get("exercise") + " "
                + second.get("set") + " " + second.get("width") + "x" + second.get("height"));

        client.close();
        assertFalse(client.isConnected());
        // The server releases this semaphore when it sees the close itself, which checks more than
        // the client's own isConnected flag.
        assertTrue(server.closedConnections.tryAcquire(5, TimeUnit.SECONDS));
        server.stop();
    }
}
