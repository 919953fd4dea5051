// A small stand-in for the school's backend server (app1.php / app.php), for local runs and tests.
// Run from the project root: java stubs/server/SchoolServer.java <port> [dataDir]   (dataDir defaults to stubs/server)
// Data: dataDir/users.txt, dataDir/version.txt, dataDir/pictures/. Uploads go to target/server-uploads/.
// State (passwords, signatures, pictures, SMS codes) is kept in memory; every start begins from the data files.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
    private static final int MAX_PICTURE = 512 * 1024;
    private static final long CODE_TTL_MS = 5 * 60 * 1000;
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private static class User {
        String uid, pwd, mark, news, type, name, nickname, ico, school, className, info, yj, userId, usersig, imUid;
    }

    private record Part(String filename, byte[] data) {
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    private record Code(String code, long expires) {}

    private record Reply(int status, String xml) {}

    private final File dataDir;
    private final Path uploads = Path.of("target", "server-uploads");
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Properties version = new Properties();
    private HttpServer http;
    private ExecutorService executor;
    private int port;

    private SchoolServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String line : Files.readAllLines(new File(dataDir, "users.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f.length < 15) throw new IOException("users.txt: expected 15 columns: " + line);
            User u = new User();
            u.uid = f[0].trim(); u.pwd = md5(f[1]); u.mark = f[2].trim(); u.news = f[3].trim(); u.type = f[4];
            u.name = f[5]; u.nickname = f[6]; u.ico = f[7]; u.school = f[8]; u.className = f[9]; u.info = f[10];
            u.yj = f[11]; u.userId = f[12]; u.usersig = f[13]; u.imUid = f[14];
            users.put(u.uid, u);
        }
        try (Reader r = Files.newBufferedReader(new File(dataDir, "version.txt").toPath(), StandardCharsets.UTF_8)) {
            version.load(r);
        }
    }

    public static SchoolServer start(int port, File dataDir) throws IOException {
        SchoolServer s = new SchoolServer(dataDir);
        s.port = port;
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool();
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/SchoolServer.java <port> [dataDir]");
            System.exit(2);
        }
        File dir = new File(args.length > 1 ? args[1] : "stubs/server");
        start(Integer.parseInt(args[0]), dir);
        System.out.println("School server listening on http://127.0.0.1:" + args[0] + "/ (data: " + dir.getPath() + ")");
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("POST".equals(method) && (path.equals("/app1.php") || path.equals("/app.php"))) {
                Map<String, Part> form = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"),
                        ex.getRequestBody().readAllBytes());
                String host = ex.getRequestHeaders().getFirst("Host");
                Reply r = dispatch(form, host != null ? host : "127.0.0.1:" + port);
                send(ex, r.status(), "text/xml; charset=utf-8", r.xml().getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && path.startsWith("/pictures/")) {
                serveFile(ex, dataDir.toPath().resolve("pictures"), path.substring("/pictures/".length()));
            } else if ("GET".equals(method) && path.startsWith("/uploads/")) {
                serveFile(ex, uploads, path.substring("/uploads/".length()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void serveFile(HttpExchange ex, Path base, String name) throws IOException {
        Path p = base.resolve(name);
        if (name.isEmpty() || name.contains("..") || !Files.isRegularFile(p)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "image/png";
        send(ex, 200, type, Files.readAllBytes(p));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Reply dispatch(Map<String, Part> form, String host) throws IOException {
        String action = field(form, "action");
        User u = users.get(field(form, "uid"));
        StringBuilder sb = new StringBuilder();
        switch (action) {
            case "logon" -> {
                if (u == null) return status(2, sb);
                if (!u.pwd.equalsIgnoreCase(field(form, "pwd"))) return status(4, sb);
                if (u.mark.equals("5") || u.mark.equals("6") || u.mark.equals("7")) return status(Integer.parseInt(u.mark), sb);
                tag(sb, "uid", u.uid); tag(sb, "name", u.name); tag(sb, "nickname", u.nickname); tag(sb, "ico", u.ico);
                tag(sb, "type", u.type); tag(sb, "school", u.school); tag(sb, "class_name", u.className);
                tag(sb, "info", u.info); tag(sb, "yj", u.yj); tag(sb, "user_id", u.userId);
                tag(sb, "cont_url", "http://" + host + "/app.php"); tag(sb, "usersig", u.usersig); tag(sb, "im_uid", u.imUid);
                return status(0, sb);
            }
            case "pwd_forget" -> {
                if (u == null) return status(2, sb);
                String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
                codes.put(u.uid, new Code(code, System.currentTimeMillis() + CODE_TTL_MS));
                System.out.println("SMS code for " + u.uid + ": " + code);
                return status(0, sb);
            }
            case "pwd_check" -> {
                if (u == null) return status(2, sb);
                Code c = codes.get(u.uid);
                if (c == null || !c.code().equals(field(form, "checksn"))) return status(3, sb);
                if (System.currentTimeMillis() > c.expires()) return status(4, sb);
                codes.remove(u.uid);
                u.pwd = field(form, "newpwd");
                return status(0, sb);
            }
            case "repwd" -> {
                if (u == null) return status(3, sb);
                Part pic = form.get("ico");
                boolean hasPic = pic != null && pic.filename() != null && pic.data().length > 0;
                if (hasPic && pic.data().length > MAX_PICTURE) return status(4, sb);
                String newpwd = field(form, "newpwd"), info = field(form, "info");
                if (!newpwd.isEmpty()) u.pwd = newpwd;
                if (!info.isEmpty()) u.info = info;
                if (hasPic) {
                    Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(pic.filename());
                    String name = u.uid + "-" + System.currentTimeMillis() + "." + (m.find() ? m.group(1).toLowerCase() : "png");
                    Files.createDirectories(uploads);
                    Files.write(uploads.resolve(name), pic.data());
                    u.ico = "uploads/" + name;
                }
                tag(sb, "ico", u.ico); tag(sb, "info", u.info);
                return status(0, sb);
            }
            case "update" -> {
                int v;
                try { v = Integer.parseInt(field(form, "v_update").trim()); } catch (NumberFormatException e) { v = 0; }
                int latest = Integer.parseInt(version.getProperty("latest", "0").trim());
                int minimum = Integer.parseInt(version.getProperty("minimum", "0").trim());
                tag(sb, "url_update", version.getProperty("url", "")); tag(sb, "info", version.getProperty("info", ""));
                return status(v < minimum ? 2 : v < latest ? 1 : 0, sb);
            }
            case "task" -> {
                return status(u != null && u.news.equals("1") ? 1 : 0, sb);
            }
            case "getNickName" -> {
                sb.append(XML_HEAD).append("<rows>");
                for (String id : field(form, "uids").split(",")) {
                    id = id.trim();
                    if (id.isEmpty()) continue;
                    for (User x : users.values()) {
                        if (!id.equals(x.uid) && !id.equals(x.imUid)) continue;
                        sb.append("<row>"); tag(sb, "uid", id); tag(sb, "name", x.nickname); tag(sb, "ico", x.ico);
                        tag(sb, "type", x.type); sb.append("</row>");
                        break;
                    }
                }
                return new Reply(200, sb.append("</rows>").toString());
            }
            default -> {
                return new Reply(400, XML_HEAD + "<rs><status>-1</status></rs>");
            }
        }
    }

    private static Reply status(int status, StringBuilder tags) {
        return new Reply(200, XML_HEAD + "<rs><status>" + status + "</status>" + tags + "</rs>");
    }

    private static void tag(StringBuilder sb, String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        sb.append('<').append(name).append('>').append(v).append("</").append(name).append('>');
    }

    private static String field(Map<String, Part> form, String name) {
        Part p = form.get(name);
        return p == null ? "" : p.text();
    }

    private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> form = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return form;
        byte[] delim = ("\r\n--" + (bm.group(1) != null ? bm.group(1) : bm.group(2))).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] crlf = {'\r', '\n'}, blank = {'\r', '\n', '\r', '\n'};
        Pattern namePat = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\""), filePat = Pattern.compile("filename=\"([^\"]*)\"");
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            int next = indexOf(data, delim, start);
            if (next < 0) break;
            int lineEnd = indexOf(data, crlf, start);
            int headEnd = lineEnd < 0 ? -1 : indexOf(data, blank, lineEnd);
            if (headEnd >= 0 && headEnd + 4 <= next) {
                String headers = new String(data, lineEnd + 2, Math.max(0, headEnd - lineEnd - 2), StandardCharsets.UTF_8);
                Matcher nm = namePat.matcher(headers), fm = filePat.matcher(headers);
                if (nm.find()) {
                    form.put(nm.group(1), new Part(fm.find() ? fm.group(1) : null, Arrays.copyOfRange(data, headEnd + 4, next)));
                }
            }
            pos = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
