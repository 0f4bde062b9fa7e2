// A plain stand-in for the ad network's conversion endpoint: prints each query, answers 200.
// Run: java stubs/ConversionServer.java [port]
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class ConversionServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Any other path is answered 404 by the server itself.
        server.createContext("/api/v1/cp", exchange -> {
            System.out.println("conversion: " + exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("listening on 127.0.0.1:" + port);
    }
}
