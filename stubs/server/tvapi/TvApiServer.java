package tvapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the TV provider's server, which can't be had here. It answers the app's URLs by
 * host and path from the files in its data folder: list.json, a schedule "<epg>.txt" per guide
 * (one programme a line: "HH:mm title" repeating daily, or
 * "yyyy-MM-dd HH:mm title" once) and a logo "<_id>.png" per channel.
 * Reach it through the JVM's HTTP proxy setting, or run it alone: java TvApiServer.java PORT DATA
 */
public final class TvApiServer implements HttpHandler {
    private final File data;
    private HttpServer server;

    public TvApiServer(File data) {
        this.data = data;
    }

    /**
     * Listens on 127.0.0.1; port 0 takes a free one. Returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = uri.getPath();
        byte[] body = null;
        String type = "application/json";
        if (host.equals("api.tv-provider.example") && path.equals("/list.json")) {
            body = read("list.json");
        } else if (host.equals("tvapi.example") && path.startsWith("/epg/now/")) {
            body = guide(path.substring("/epg/now/".length()))
                    .getBytes(StandardCharsets.UTF_8);
        } else if (host.equals("img.tv-provider.example") && path.matches("/logo/120px/\\w+\\.png")) {
            body = read(path.substring("/logo/120px/".length()));
            type = "image/png";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private byte[] read(String name) throws IOException {
        File file = new File(data, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /**
     * The programme on air now and the next one, where the schedule has them. An id
     * without a schedule, or a time before its first programme, gives an empty array.
     */
    private String guide(String epgId) throws IOException {
        File file = new File(data, epgId + ".txt");
        if (!epgId.matches("\\w+") || !file.isFile()) {
            return "[]";
        }
        List<Long> starts = new ArrayList<Long>();
        List<String> titles = new ArrayList<String>();
        LocalDate today = LocalDate.now();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d .+")) {
                add(starts, titles, LocalDate.parse(line.substring(0, 10)), line.substring(11));
            } else if (line.matches("\\d\\d:\\d\\d .+")) {
                for (int day = -1; day <= 1; day++) {
                    add(starts, titles, today.plusDays(day), line);
                }
            }
        }
        int onAir = Collections.binarySearch(starts, System.currentTimeMillis());
        onAir = onAir < 0 ? -onAir - 2 : onAir;
        if (onAir < 0) {
            return "[]";
        }
        String guide = "[" + entry(starts.get(onAir), titles.get(onAir));
        if (onAir + 1 < starts.size()) {
            guide += "," + entry(starts.get(onAir + 1), titles.get(onAir + 1));
        }
        return guide + "]";
    }

    /**
     * Adds the "HH:mm title" programme on the given day, in start order.
     */
    private static void add(List<Long> starts, List<String> titles, LocalDate day, String programme) {
        LocalTime time = LocalTime.parse(programme.substring(0, 5));
        long start = day.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        int at = Collections.binarySearch(starts, start);
        at = at < 0 ? -at - 1 : at;
        starts.add(at, start);
        titles.add(at, programme.substring(6));
    }

    private static String entry(long start, String title) {
        String quoted = title.replace("\\", "\\\\").replace("\"", "\\\"");
        return "{\"start\":" + start + ",\"lang\":{\"ru\":{\"title\":\"" + quoted + "\"}}}";
    }

    public static void main(String[] args) throws IOException {
        int port = new TvApiServer(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("TV API stand-in on 127.0.0.1:" + port);
    }
}
