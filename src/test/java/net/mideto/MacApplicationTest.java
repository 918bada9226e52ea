/*
 * Starts the application once on a free port, then checks its /liuxy/ endpoints over HTTP:
 * encrypt, mac, hello and test. Every request goes through get, which builds the URL from the
 * shared port field that start sets. stop runs last to confirm the port is closed.
 */
package net.mideto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * 传统模式启动后，通过HTTP访问各接口
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MacApplicationTest {

    private static final HttpClient client = HttpClient.newHttpClient();
    private static int port;

    @BeforeAll
    static void start() throws IOException {
        // Binding port 0 lets the OS choose a free port; the socket is closed before the
        // application starts, so the application can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        MacApplication.start(new String[]{"--server.port=" + port});
    }

    private static HttpResponse<String> get(String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/liuxy/" + path));
        if (headers.length > 0) {
            request.headers(headers);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void encryptGivesOneStableTextPerMac() throws Exception {
        String body = get("encrypt?macs=02-FC-00-00-00-01,02-FC-00-00-00-02").body();
        // The body must be a list of two items without commas or spaces, such as "[a, b]"; the
        // next line strips the brackets and splits on ", ".
        assertTrue(body.matches("\\[[^,\\s]+, [^,\\s]+]"), body);
        String[] texts = body.substring(1, body.length() - 1).split(", ");
        assertNotEquals(texts[0], texts[1]);
        // Encrypting one address alone must give the same text it got inside the pair, and an
        // empty macs parameter must give an empty list.
        assertEquals("[" + texts[0] + "]", get("encrypt?macs=02-FC-00-00-00-01").body());
        assertEquals("[]", get("encrypt?macs=").body());
    }

    @Test
    void macAndHelloGiveThisMachinesAddress() throws Exception {
        String mac = get("mac").body();
        assertTrue(mac.matches("([0-9A-F]{2}-)+[0-9A-F]{2}"), mac);
        // hello must return the encrypted form of the address that mac reports.
        assertEquals(get("encrypt?macs=" + mac).body(), "[" + get("hello").body() + "]");
    }

    @Test
    void testAnswersAndAllowsCrossOrigin() throws Exception {
        assertEquals(200, get("test").statusCode());
        HttpResponse<String> response = get("test", "Origin", "http://example.org");
        assertEquals(200, response.statusCode());
        assertTrue(response.headers().firstValue("Access-Control-Allow-Origin").isPresent());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void stopEndsTheService() {
        MacApplication.stop();
        assertThrows(ConnectException.class, () -> get("test"));
    }
}
