/*
 * Runs c against a local HTTP server and checks what arrives there: the Content-Type header and
 * the body text made from the field map given to a.
 */
package com.ishumei.sdk.captcha.d;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class cTest {

    @Test
    public void postsTheDataTextToTheUrl() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Slot 0 takes the Content-Type, slot 1 the body; an array because the handler lambda can
        // only capture effectively final variables.
        String[] received = new String[2];
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            received[1] = body.toString(StandardCharsets.UTF_8);
            // A length of -1 sends the 200 reply with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("organization", "org1");
            fields.put("count", 3);
            // LinkedHashMap keeps organization before count, the order the expected JSON text has;
            // run is called on this thread, before the server stops.
            new c("http://127.0.0.1:" + server.getAddress().getPort() + "/report", new a(fields)).run();
        } finally {
            server.stop(0);
        }
        assertEquals("application/octet-stream", received[0]);
        assertEquals("{\"organization\":\"org1\",\"count\":3}", received[1]);
    }
}
