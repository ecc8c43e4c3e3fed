// Stands in for the app's backend: the one server behind the app's many host names (the API under
// /api/v1/ and /api/v2/), its upload host up.qiniu.com and its CDN names. JDK only, HTTPS on
// 127.0.0.1:443 and HTTP on 127.0.0.1:80, all state in memory. This file: start-up, the route table,
// requests, replies and the JSON writer. Accounts, Media and Catalogue hold the endpoints.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** The route table. "{x}" matches one path segment, "{x*}" the rest; api() paths sit under /api/v<n>/. */
    static void routes() {
        api("GET", "utilities/startup.json", Catalogue::startup);
        api("GET", "utilities/options.json", Catalogue::options);
        api("POST", "utilities/sendsms.json", Accounts::sendSms);
        api("POST", "users.json", Accounts::register);
        api("POST", "users/sign_in.json", Accounts::signIn);
        api("PUT", "users/changepwd.json", Accounts::changePwd);
        api("GET", "users/checkcode.json", Accounts::checkCode);
        api("PUT", "users/resetpwd.json", Accounts::resetPwd);
        api("PUT", "users/resetpaypwd.json", Accounts::resetPayPwd);
        api("PUT", "users/changemobile.json", Accounts::changeMobile);
        api("PUT", "users/devicetoken.json", Accounts::deviceToken);
        api("GET", "utilities/uploadtoken.json", Media::uploadToken);
        api("POST", "users/upload_file.json", Media::uploadFile);
        People.routes(); // before Topics and Wallet: it hands send_gifts and coupons/{id}/use on to them
        Topics.routes();
        Chat.routes();
        OldApp.routes(); // before Tasks: tasks/tags.json and tasks/subcats.json would match tasks/{id}.json
        Wallet.routes();
        Tasks.routes();
        for (Map<String, Object> p : Catalogue.rows("pages", null, null)) on("GET", "/" + p.get("path"), r -> Catalogue.page(p));
        on("POST", "/", Media::qiniu);
        on("GET", "/@{key*}", Media::cdn);
    }

    interface Handler {
        /** Returns the envelope's data (a Map, a List or null), or a Reply sent as it is. */
        Object handle(Req r) throws Exception;
    }

    /** Ends a request with the envelope {code, msg, data: null}, e.g. 401 for an unknown token. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class Route {
        final String method;
        final Pattern path;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern path, List<String> names, Handler handler) {
            this.method = method;
            this.path = path;
            this.names = names;
            this.handler = handler;
        }
    }

    static final List<Route> ROUTES = new ArrayList<>();

    static void api(String method, String path, Handler h) {
        on(method, "/api/{version}/" + path, h);
    }

    static void on(String method, String pattern, Handler h) {
        List<String> names = new ArrayList<>();
        StringBuilder re = new StringBuilder();
        Matcher m = Pattern.compile("\\{(\\w+)(\\*?)\\}").matcher(pattern);
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(pattern.substring(last, m.start())));
            re.append(m.group(2).isEmpty() ? "([^/]+)" : "(.+)");
            names.add(m.group(1));
            last = m.end();
        }
        re.append(Pattern.quote(pattern.substring(last)));
        ROUTES.add(new Route(method, Pattern.compile(re.toString()), names, h));
    }

    /** One request: method, path, the query and form parameters, uploaded files, path groups. */
    static final class Req {
        final HttpExchange ex;
        final String method, path;
        /** Query and form parameters; a repeated name (e.g. task[image_urls][]) keeps every value. */
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, String> groups = new HashMap<>();
        /** Keys put beside code, msg and data in the envelope. */
        final Map<String, Object> top = new LinkedHashMap<>();
        String msg = "ok";

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = header("Content-Type");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (b.find()) multipart(body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1));
            }
        }

        /** The first value of a parameter, or "". */
        String p(String name) {
            List<String> v = params.get(name);
            return v == null ? "" : v.get(0);
        }

        String g(String name) {
            return groups.get(name);
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** The logged-in user named by the Authorization header; an unknown token is refused with 401. */
        Accounts.User user() throws Refused {
            return Accounts.authenticated(this);
        }

        private void put(String name, String value) {
            List<String> v = params.get(name);
            if (v == null) params.put(name, v = new ArrayList<>());
            v.add(value);
        }

        private void form(String s) {
            if (s == null) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }

        private void multipart(byte[] body, byte[] delimiter) {
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || head < 0 || head > next) return;
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (file.find()) {
                        files.put(name.group(1), content);
                        fileNames.put(name.group(1), file.group(1));
                    } else {
                        put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                at = next;
            }
        }
    }

    static void serve(HttpExchange ex) throws IOException {
        Reply out;
        try {
            out = dispatch(new Req(ex));
        } catch (Exception e) {
            e.printStackTrace();
            out = new Reply(500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    static Reply dispatch(Req r) throws Exception {
        for (Route route : ROUTES) {
            Matcher m = route.path.matcher(r.path);
            if (!route.method.equals(r.method) || !m.matches()) continue;
            for (int i = 0; i < route.names.size(); i++) r.groups.put(route.names.get(i), m.group(i + 1));
            Object data;
            try {
                synchronized (StubServer.class) {
                    data = route.handler.handle(r);
                }
            } catch (Refused e) {
                return envelope(r, e.code, e.getMessage(), null);
            }
            return data instanceof Reply ? (Reply) data : envelope(r, 0, r.msg, data);
        }
        System.err.println("no route: " + r.method + " " + r.path);
        Reply reply = envelope(r, 404, "no route: " + r.method + " " + r.path, null);
        return new Reply(404, reply.type, reply.body);
    }

    static Reply envelope(Req r, int code, String msg, Object data) {
        Map<String, Object> env = obj("code", code, "msg", msg, "data", data);
        env.putAll(r.top);
        return json(200, env);
    }

    static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", json(o).getBytes(StandardCharsets.UTF_8));
    }

    /** A map from alternating keys and values, kept in order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object item : (Collection<?>) o) {
                sb.append(sep);
                write(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Properties: stub.keystore (PKCS12, password changeit), stub.data, stub.sms.outbox. */
    public static void main(String[] args) throws Exception {
        Catalogue.load(Paths.get(System.getProperty("stub.data", "stubs/server/catalogue.txt")));
        Media.pictures();
        routes();
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore")))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1"));
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", StubServer::serve);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("stub server listening on " + loopback.getHostAddress() + ":443 and :80");
    }
}
