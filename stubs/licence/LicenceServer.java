// Stands in for the licence (activation) server that AppConfig.activationUrl points at: it refuses every request.
package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public final class LicenceServer {
    public static final String REFUSAL = "activation refused";

    // Usage: LicenceServer <port>
    public static void main(String[] args) throws IOException {
        System.out.println("licence stand-in on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = REFUSAL.getBytes("UTF-8");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
