/*
 * Stand-in for the browser's suggestion service (not part of the app): HTTP on 127.0.0.1.
 * GET /complete?q=<text> answers text/plain, one line each: the query, then it plus " video", " music", " download".
 * Run: java suggest.SuggestServer [port]   (default 8765, the port of the app's suggest_url).
 */
package suggest;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class SuggestServer {

    /** Starts it on the port (0: any free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/complete", exchange -> {
            String raw = exchange.getRequestURI().getRawQuery();
            String query = raw != null && raw.startsWith("q=") ? URLDecoder.decode(raw.substring(2), "UTF-8").trim() : "";
            StringBuilder body = new StringBuilder();
            for (String suffix : query.isEmpty() ? new String[0] : new String[]{"", " video", " music", " download"}) {
                body.append(query).append(suffix).append('\n');
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }
}
