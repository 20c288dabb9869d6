/*
 * Runs HttpWorker and MultipartUtility against a JDK HttpServer started on the loopback address
 * before each test. The handler stores the method, X-Game header, Content-Type and body of the
 * latest request in lastRequest, and replies by path. /big sends 5000 zero bytes, /upload sends
 * two lines with status 201, /missing and /reject answer 500, and any other path echoes the stored
 * request. Body bytes handed to the engine are read back per instance id through Engine.received.
 */
package com.zf3.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zf.GamePlayer;
import com.zf.host.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** HTTP and multipart uploads against a server on 127.0.0.1 that this test starts. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private HttpServer server;
    private String url;
    /**
     * Written by the server thread for each request and read by the test once the request has
     * completed. Absent headers are stored as the text null.
     */
    private String lastRequest;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into url after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " "
                        + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // The 5000-byte body is larger than one 2048-byte chunk, so /big shows the body
                // arriving in pieces.
                byte[] body = path.equals("/big") ? new byte[5000] : (path.equals("/upload") ? "ok\nsecond" : lastRequest)
                        .getBytes(StandardCharsets.UTF_8);
                // Two values under one name check that repeated headers are listed separately.
                exchange.getResponseHeaders().add("X-Reply", "r1");
                exchange.getResponseHeaders().add("X-Reply", "r2");
                int status = path.equals("/missing") || path.equals("/reject") ? 500 : path.equals("/upload") ? 201 : 200;
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private static HttpWorker perform(HttpRequest request) {
        HttpWorker worker = new HttpWorker();
        // Every request gets a 5000 ms timeout, set before performRequest runs.
        request.setTimeout(5000);
        worker.performRequest(request);
        return worker;
    }

    private static String received(long instance) {
        return new String(Engine.received(instance), StandardCharsets.UTF_8);
    }

    @Test
    public void getSendsHeadersAndHandsTheBodyToTheEngineInChunks() {
        // Type 0 is sent as GET, as the stored request shows; type 1 further down is sent as POST.
        HttpRequest request = new HttpRequest(0, url + "/big");
        request.addHeader("X-Game", "zf");
        HttpWorker worker = perform(request);
        assertEquals(200, worker.responseCode());
        // readBody passes the body to engine instance 11. All 5000 bytes arrive, and at least one
        // onChunk call reports 2048 of them.
        assertTrue(worker.readBody(11));
        assertEquals(5000, Engine.received(11).length);
        assertTrue(GamePlayer.engine().contains("HttpWorker.onChunk(11, 2048)"));
        assertTrue(lastRequest.startsWith("GET zf "));

        List<String> headers = new ArrayList<>();
        HttpWorker.HeaderIterator iterator = worker.new HeaderIterator();
        // next() must advance the iterator before key() and value() are read. The status line
        // comes back with a null key, and the JDK server spells the repeated header as X-reply.
        while (iterator.next()) {
            headers.add(iterator.key() + ": " + iterator.value());
        }
        assertTrue(headers.contains("null: HTTP/1.1 200 OK"));
        assertTrue(headers.containsAll(Arrays.asList("X-reply: r1", "X-reply: r2")));
        // Disconnecting a second time must not throw.
        worker.disconnect();
        worker.disconnect();
    }

    @Test
    public void postSendsParametersOverDataOrElseTheRawData() {
        HttpRequest form = new HttpRequest(1, url + "/echo");
        // Both values of the repeated name are sent, and the space is form-encoded as '+'. When
        // parameters exist, the raw data set afterwards is not sent.
        form.addParameter("a", "1");
        form.addParameter("a", "2 3");
        form.setData("ignored".getBytes(StandardCharsets.UTF_8));
        assertTrue(perform(form).readBody(12));
        assertTrue(received(12).endsWith("\na=1&a=2+3"));

        HttpRequest raw = new HttpRequest(1, url + "/echo");
        // Without parameters the raw bytes form the body. No X-Game header was set, so the stored
        // header reads null.
        raw.setData("raw body".getBytes(StandardCharsets.UTF_8));
        assertTrue(perform(raw).readBody(13));
        assertTrue(received(13).startsWith("POST null "));
        assertTrue(received(13).endsWith("\nraw body"));
    }

    @Test
    public void failuresCancelAndNoAnswer() throws IOException {
        HttpWorker failed = perform(new HttpRequest(0, url + "/missing"));
        assertEquals(500, failed.responseCode());
        // A 500 reply makes readBody return false, yet the error body is still delivered to
        // instance 14.
        assertFalse(failed.readBody(14));
        assertTrue(received(14).startsWith("GET null"));

        HttpWorker cancelled = perform(new HttpRequest(0, url + "/big"));
        // Cancelling after the response makes readBody report success while delivering no bytes.
        cancelled.cancel();
        assertTrue(cancelled.readBody(15));
        assertEquals(0, Engine.received(15).length);

        // Opening and closing a socket yields a local port nothing listens on. The request there
        // gets response code 0 and a Network log entry naming the request.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        HttpWorker unanswered = perform(new HttpRequest(0, "http://127.0.0.1:" + closed.getLocalPort() + "/"));
        assertEquals(0, unanswered.responseCode());
        assertTrue(GamePlayer.log("Network").get(0).startsWith("HTTP request to http://127.0.0.1:"));

        // A URL without a scheme gives code 0 and readBody false, and leaves no headers to
        // iterate.
        HttpWorker malformed = perform(new HttpRequest(0, "no scheme"));
        assertEquals(0, malformed.responseCode());
        assertFalse(malformed.readBody(16));
        assertFalse(malformed.new HeaderIterator().next());
    }

    @Test
    public void multipartUploadSendsPartsInOrderAndChecksTheStatus() throws IOException {
        File file = File.createTempFile("save", ".txt");
        Files.write(file.toPath(), "file bytes".getBytes(StandardCharsets.UTF_8));
        MultipartUtility upload = new MultipartUtility(url + "/upload", "UTF-8");
        upload.addFormField("player", "p1");
        upload.addHeaderField("X-Extra", "1");
        upload.addFilePart("save", file);
        // finish returns the response body split into lines, and the 201 status is accepted.
        assertEquals(Arrays.asList("ok", "second"), upload.finish());

        String body = lastRequest;
        // The boundary is "===" followed by digits and "===", as the later patterns require.
        assertTrue(body.startsWith("POST null multipart/form-data; boundary===="));
        int field = body.indexOf("name=\"player\"");
        int value = body.indexOf("\r\n\r\np1\r\n");
        int header = body.indexOf("X-Extra: 1\r\n");
        int part = body.indexOf("name=\"save\"; filename=\"" + file.getName() + "\"");
        // Parts keep the order they were added in: the form field with its value, then the extra
        // header line, then the file part.
        assertTrue(field > 0 && value > field && header > value && part > header);
        // The file part is sent as binary, and the body ends with the closing boundary, which is
        // the boundary followed by "--".
        assertTrue(body.matches("(?s).*binary\r\n\r\nfile bytes\r\n--===\\d+===--\r\n"));

        MultipartUtility rejected = new MultipartUtility(url + "/reject", "UTF-8");
        rejected.addFormField("comment", "second upload");
        try {
            rejected.finish();
            fail();
        } catch (IOException expected) {
            // A 500 reply makes finish throw an IOException naming the status, after the whole
            // body, including the closing boundary, was sent.
            assertEquals("Server returned non-OK status: 500", expected.getMessage());
        }
        assertTrue(lastRequest.matches("(?s).*\r\n\r\nsecond upload\r\n--===\\d+===--\r\n"));
        file.delete();
    }
}
