/*
 * Starts ExampleServer on a free port, fetches each resource over HTTP and compares the exact
 * response bodies. This checks the writer, the config resolver and the per-method annotations end
 * to end.
 */
package com.github.galralio.jeanson.ext.jaxrs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JeansonMessageBodyWriterTest {

    private static String get(int port, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // Both checks run before the body is read, so a wrong status or media type fails with a
        // clear message.
        assertEquals(200, connection.getResponseCode());
        assertEquals("application/json", connection.getContentType());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    @Test
    public void answersWithJsonInJersey() throws IOException {
        HttpServer server = ExampleServer.start(0);
        try {
            int port = server.getAddress().getPort();
            assertEquals("{\"address\":{\"city\":\"Oslo\"},\"born\":0,\"name\":\"Ann\",\"nickname\":null}", get(port, "/person"));
            assertEquals("{\"as\":\"is\"}", get(port, "/text"));
            assertEquals("{\"address\":null,\"born\":0,\"name\":\"Ann\",\"nickname\":null}", get(port, "/top"));
            assertEquals("{\"fullName\":\"Ann\",\"address\":{\"city\":\"Oslo\"}}", get(port, "/card"));
        } finally {
            // Stops with no delay inside finally, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
