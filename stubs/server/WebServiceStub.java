// Stand-in for the frames' web service, which can't be had here. It knows the frames given at start
// (id and password), checks every request against them and stores uploaded photos per frame.
// Run: java stubs/server/WebServiceStub.java --port 8765 --dir /tmp/webstub --frame ID1:PWD1 --frame ID2:PWD2
// Result codes: 1000 ok, 1001 unknown frame, 1002 wrong password, 1003 bad request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceStub {
    static final int OK = 1000, UNKNOWN_FRAME = 1001, WRONG_PWD = 1002, BAD_REQUEST = 1003;

    static final Map<String, String> frames = new HashMap<>();
    static Path dir;

    record Part(String filename, byte[] data) {
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        dir = Paths.get("webstub");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--dir" -> dir = Paths.get(args[i + 1]);
                case "--frame" -> {
                    String[] f = args[i + 1].split(":", 2);
                    frames.put(f[0], f.length > 1 ? f[1] : "");
                }
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WebServiceStub::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("web service stub ready on " + server.getAddress().getPort());
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (!"POST".equals(ex.getRequestMethod())) {
                answer(ex, 405, BAD_REQUEST, "POST only");
                return;
            }
            String action = query.get("m") + "/" + query.get("a");
            if (action.equals("Index/getOnlineStatus")) {
                String id = parseForm(new String(body, StandardCharsets.UTF_8)).get("frameID");
                boolean known = id != null && frames.containsKey(id);
                log("getOnlineStatus " + id + " -> " + (known ? OK : UNKNOWN_FRAME));
                answer(ex, 200, known ? OK : UNKNOWN_FRAME, known ? "online" : "unknown frame");
            } else if (action.equals("Index/bindFrame") && "home".equals(query.get("g"))) {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                String id = form.get("frameID"), pwd = form.get("pwd");
                int code = id == null || !frames.containsKey(id) ? UNKNOWN_FRAME
                        : frames.get(id).equals(pwd) ? OK : WRONG_PWD;
                log("bindFrame " + id + " -> " + code);
                answer(ex, 200, code, code == OK ? "bound" : code == WRONG_PWD ? "wrong password" : "unknown frame");
            } else if (action.equals("Index/upload") && "home".equals(query.get("g"))) {
                upload(ex, type, body);
            } else {
                answer(ex, 404, BAD_REQUEST, "unknown action");
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer(ex, 500, BAD_REQUEST, "server error");
        }
    }

    static void upload(HttpExchange ex, String type, byte[] body) throws IOException {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.startsWith("multipart/form-data") || !m.find()) {
            answer(ex, 200, BAD_REQUEST, "multipart expected");
            return;
        }
        Map<String, Part> parts = parseMultipart(body, m.group(1));
        Part ids = parts.get("frameID"), file = parts.get("uploadFile");
        String name = file == null || file.filename() == null ? null
                : Paths.get(file.filename().replace('\\', '/')).getFileName().toString();
        if (ids == null || name == null || name.isEmpty() || name.equals("..") || name.equals(".")) {
            answer(ex, 200, BAD_REQUEST, "frameID and uploadFile expected");
            return;
        }
        Set<String> stored = new LinkedHashSet<>();
        for (String id : new String(ids.data(), StandardCharsets.UTF_8).split(",")) {
            id = id.trim();
            if (frames.containsKey(id) && !stored.contains(id)) {
                Path frameDir = Files.createDirectories(dir.resolve(id));
                Files.write(frameDir.resolve(name), file.data());
                stored.add(id);
            }
        }
        int code = stored.isEmpty() ? UNKNOWN_FRAME : OK;
        log("upload " + name + " (" + file.data().length + " bytes) to " + stored + " -> " + code);
        answer(ex, 200, code, code == OK ? "stored for " + stored.size() + " frame(s)" : "no known frame");
    }

    /** Splits a multipart body by its boundary; each part keyed by its form field name. */
    static Map<String, Part> parseMultipart(byte[] body, String boundary) {
        Map<String, Part> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEndMark = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int headEnd = indexOf(body, headEndMark, start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) {
                break;
            }
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(filename.find() ? filename.group(1) : null,
                        Arrays.copyOfRange(body, headEnd + 4, end)));
            }
            pos = end + 2;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Parses a query string or an application/x-www-form-urlencoded body. */
    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static void answer(HttpExchange ex, int status, int result, String msg) throws IOException {
        byte[] json = ("{\"result\":" + result + ",\"msg\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, json.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(json);
        }
    }

    static void log(String line) {
        System.err.println("[web service stub] " + line);
    }
}
