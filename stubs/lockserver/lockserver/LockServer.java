// Stand-in for the operator's lock server, which can't be had here: serves LockServerApi's calls on loopback
// from a JSON file of boxes keyed by MAC (upper case, no colons), each with locked, dataCollection, banner,
// message and imageUrl. An unknown box gets 404; what a box posts to data collection is kept as its "data".
// Start: java lockserver.LockServer BOXES_FILE PORT
package lockserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class LockServer implements HttpHandler {

    public final JsonObject boxes;
    private final HttpServer mServer;

    public LockServer(JsonObject boxes, int port) throws IOException {
        this.boxes = boxes;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String path : new String[]{"/lock", "/message", "/banner", "/data"}) {
            mServer.createContext(path, this);
        }
        mServer.start();
    }

    public String getUrl() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        boolean post = exchange.getRequestMethod().equals("POST");
        JsonObject request = parseForm(post ? IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery());
        JsonObject box = boxes.getAsJsonObject(request.get("mac").getAsString());
        if (box == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            if (post) {
                box.add("data", request);
            }
            byte[] body = box.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static JsonObject parseForm(String form) throws IOException {
        JsonObject fields = new JsonObject();
        for (String pair : form.split("&")) {
            String[] field = pair.split("=", 2);
            fields.addProperty(URLDecoder.decode(field[0], "UTF-8"),
                    field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        JsonObject boxes = new Gson().fromJson(new FileReader(args[0]), JsonObject.class);
        System.out.println("Lock server stand-in at " + new LockServer(boxes, Integer.parseInt(args[1])).getUrl());
    }
}
