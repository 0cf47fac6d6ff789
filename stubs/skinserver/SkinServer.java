package skinserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the skin server that SkinManager.restoreDefaultSkin downloads from (system property
 * upaint.skinServer): on loopback, /skin/NAME is the file NAME.png of a folder, else 404.
 */
public class SkinServer {
    /** Starts on a free port; the base address is "http://" + getAddress(). */
    public static HttpServer start(Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/skin/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/skin/".length());
            Path file = folder.resolve(name + ".png");
            byte[] body = name.matches("\\w+") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
