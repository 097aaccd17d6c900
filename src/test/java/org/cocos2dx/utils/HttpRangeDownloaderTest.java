/*
 * Runs a local HTTP server that records each request's raw path and Range header and serves the
 * body from the requested offset. The test then checks that the downloader asks for the size
 * without a Range and for the rest with an open-ended one.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A resumable download from a small HTTP server on this machine that honours Range. */
public class HttpRangeDownloaderTest {
    private static final byte[] BODY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(exchange.getRequestURI().getRawPath() + " " + range);
            // Only the open-ended form "bytes=N-" is parsed; for example, "bytes=4-" gives from =
            // 4 and a 12-byte body.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            byte[] body = Arrays.copyOfRange(BODY, from, BODY.length);
            // Answers 206 for a range and 200 for the whole body, each with the exact length.
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sizeThenRestOfFileFromOffset() throws Exception {
        HttpRangeDownloader downloader = new HttpRangeDownloader();
        assertEquals(BODY.length, downloader.getFileSize(base + "/game update.zip"));
        try (InputStream in = downloader.openInputStreamFromOffset(base + "/game update.zip", 4)) {
            assertArrayEquals(Arrays.copyOfRange(BODY, 4, BODY.length), in.readAllBytes());
        }
        // The space in the name arrives as %20, so the downloader sends an encoded path;
        // getFileSize's request carries no Range.
        assertEquals(Arrays.asList("/game%20update.zip null", "/game%20update.zip bytes=4-"), requests);
    }
}
