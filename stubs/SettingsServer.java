// Stand-in for the SDK's settings server, which cannot be had here. It serves each app's feature
// settings from a data file (appId=json, one line each) on 127.0.0.1 at GET /settings/{appId},
// and answers 404 for an unknown app. Port 0 picks a free one; the first line printed names it.
// Start: java stubs/SettingsServer.java stubs/settings.properties 8089
import com.sun.net.httpserver.HttpServer;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class SettingsServer {
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (Reader in = new FileReader(args[0], StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/settings/", exchange -> {
            String json = settings.getProperty(exchange.getRequestURI().getPath().substring("/settings/".length()));
            byte[] body = (json != null ? json : "{\"error\":\"unknown app\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(json != null ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Settings stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
