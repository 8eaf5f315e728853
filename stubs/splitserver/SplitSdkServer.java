package splitserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Split SDK server, for the tests and the example host app: a small HTTP server
 * on 127.0.0.1 (a free port) that takes the form SplitSdkClient posts, opens a session for it and
 * answers with the session's page. A form without cardId, userId or orderId gets 400 and the
 * reason.
 */
public final class SplitSdkServer implements AutoCloseable {

    private static final String[] SESSION_FIELDS = {"cardId", "userId", "orderId"};

    private final HttpServer server;
    private final Map<String, Map<String, String>> sessions = Collections.synchronizedMap(new LinkedHashMap<>());

    public SplitSdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Where a client posts its form, e.g. http://127.0.0.1:40123/sdk-client/v1.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk-client/v1";
    }

    /**
     * The forms of the sessions opened so far, by session id, in the order they came.
     */
    public Map<String, Map<String, String>> sessions() {
        return sessions;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "text/plain", "Only POST is accepted");
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (String field : SESSION_FIELDS) {
                String value = form.get(field);
                // the client writes a value it does not have as the text null
                if (value == null || value.isEmpty() || "null".equals(value)) {
                    answer(exchange, 400, "text/plain", "Missing field: " + field);
                    return;
                }
            }
            String sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, form);
            answer(exchange, 200, "text/html; charset=utf-8", sessionPage(sessionId, form));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /**
     * The page's script asks the SDK for what the session needs through the splitSdkClient bridge
     * and reports the result with transactionCompleted.
     */
    private static String sessionPage(String sessionId, Map<String, String> form) {
        String session = "{\"sessionId\":\"" + js(sessionId) + "\",\"orderId\":\"" + js(form.get("orderId"))
                + "\",\"platform\":\"" + js(form.get("platform")) + "\"}";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Split SDK session</title></head>\n"
                + "<body data-session-id=\"" + html(sessionId) + "\">\n"
                + "<p>Order " + html(form.get("orderId")) + "</p>\n"
                + "<script>\n"
                + "var session = " + session + ";\n"
                + "function send(type, payload) {\n"
                + "  splitSdkClient.postMessage(JSON.stringify({messageType: type, token: session.sessionId, payload: payload || {}}));\n"
                + "}\n"
                + "function downloadSdkCallback(message) {\n"
                + "  if (typeof message === 'string') { message = JSON.parse(message); }\n"
                + "  if (message.messageType === 'clientInfo') { send('getAuthRequestParams'); }\n"
                + "  else if (message.messageType === 'getAuthRequestParams') {\n"
                + "    send('transactionCompleted', {callbackMethod: 'authenticated', authenticationResult:\n"
                + "      {transStatus: 'Y', splitSdkServerTransID: session.sessionId,\n"
                + "       threeDSServerTransID: message.payload.threeDsData.threeDSServerTransID}});\n"
                + "  }\n"
                + "}\n"
                + "send('clientInfo', {version: '1.0'});\n"
                + "</script>\n</body></html>\n";
    }

    private static String js(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c");
    }

    private static String html(String value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
