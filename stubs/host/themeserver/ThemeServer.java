// Stand-in for the themes' web server that ApplicationConstant.WEB_SITE names: it serves, on this
// machine, each theme's bg.jpg and bg.gif from the placeholder files in stubs/themes, and answers
// 404 for anything it does not hold. Run it with
//   java -cp target/test-classes themeserver.ThemeServer
package themeserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ThemeServer {
    public static final int PORT = 8089;

    public static HttpServer start(File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/themes/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/themes/".length());
            File file = new File(root, name);
            boolean held = file.isFile();
            byte[] body = held ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
            exchange.getResponseHeaders().set("Content-Type", !held ? "text/plain"
                    : name.endsWith(".gif") ? "image/gif" : "image/jpeg");
            exchange.sendResponseHeaders(held ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/themes"));
        System.out.println("Serving themes on http://127.0.0.1:" + PORT + "/themes/");
    }
}
