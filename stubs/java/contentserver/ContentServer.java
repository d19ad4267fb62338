/*
 * Stand-in of the app builder's content server (JDK only, com.sun.net.httpserver). It answers the paths the app
 * requests from the data files under a data folder (one folder per app code, see stubs/server/data/), keeps
 * mailing-list sign-ups and fan wall comments in memory, and serves the gallery and "more" background images.
 * It also plays Twitter's service (/oauth/..., /1.1/statuses/update.json) for the app's twitter4j client.
 * Run: java contentserver.ContentServer <port> <dataDir>
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer implements HttpHandler {

    /** The title of the one placeholder item the screens check for, per endpoint with nothing stored. */
    private static final Map<String, String> PLACEHOLDERS = new HashMap<String, String>();
    static {
        PLACEHOLDERS.put("events", "no events");
        PLACEHOLDERS.put("menu_sections", "no categories");
        PLACEHOLDERS.put("menu_items", "no menu");
        PLACEHOLDERS.put("coupons", "No coupons");
        PLACEHOLDERS.put("qrcoupons", "No coupons");
        PLACEHOLDERS.put("info_sections", "no info");
        PLACEHOLDERS.put("info_items", "no info");
        PLACEHOLDERS.put("rss", "no feeds");
        PLACEHOLDERS.put("messages", "No messages");
    }

    private final HttpServer server;
    private final File dataDir;
    private final List<Map<String, String>> signUps = new ArrayList<Map<String, String>>();
    /** Posted fan wall comments (their request params), keyed by app code + "/" + parent id. */
    private final Map<String, List<Map<String, String>>> comments = new HashMap<String, List<Map<String, String>>>();
    /**
     * Incremented before use, so the first posted comment gets id 100001.
     */
    private int lastCommentId = 100000;
    /** Twitter stand-in: the app's callback URL per request token, and the posted statuses. */
    private final Map<String, String> twitterCallbacks = new HashMap<String, String>();
    private final List<String> tweets = new ArrayList<String>();

    private ContentServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static ContentServer start(int port, File dataDir) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ContentServer contentServer = new ContentServer(httpServer, dataDir);
        // A single context at "/" sends every path to handle, which does its own routing by
        // prefix.
        httpServer.createContext("/", contentServer);
        httpServer.start();
        return contentServer;
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Content server on http://127.0.0.1:" + s.getPort() + " serving " + args[1]);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The mailing-list sign-ups received so far (each one the request's params). */
    public synchronized List<Map<String, String>> getSignUps() {
        // The list is copied, but the param maps inside are the same objects the handler stored.
        return new ArrayList<Map<String, String>>(signUps);
    }

    /**
     * Synchronized, so the in-memory lists, maps and comment counter change one request at a time.
     */
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Query params are read before the body, and readParams keeps the first value of a name,
        // so with id=3 in the URL and id=5 in the body, id is 3.
        readParams(exchange.getRequestURI().getRawQuery(), params);
        readParams(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);

        String contentType = "application/json; charset=utf-8";
        byte[] answer = null;
        // Only a token issued by /oauth/request_token is redirected here; an unknown token falls
        // through to twitter(), which returns null, so the reply is a 404.
        if ("/oauth/authorize".equals(path) && twitterCallbacks.containsKey(params.get("oauth_token"))) {
            // Twitter's authorize page: the user agrees at once and is sent back to the app's callback.
            String token = params.get("oauth_token");
            exchange.getResponseHeaders().set("Location", twitterCallbacks.get(token) + "?oauth_token=" + token
                    + "&oauth_verifier=verifier-" + token);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
            String text = twitter(path, params);
            answer = text == null ? null : text.getBytes("UTF-8");
        } else if (path.startsWith("/gallery_images/") || path.startsWith("/uploads/images/")) {
            // For /uploads/images/abc/pic.jpg the split gives "", uploads, images, abc and
            // pic.jpg, so parts[3] names the app folder and the last part the file. A shorter path
            // gives an empty app, so the images folder directly under the data folder is tried
            // first.
            String[] parts = path.split("/");
            File image = findImage(parts.length > 3 ? parts[3] : "", parts[parts.length - 1]);
            if (image != null) {
                answer = readAll(new FileInputStream(image));
                contentType = image.getName().endsWith(".png") ? "image/png" : "image/jpeg";
            }
        } else if (path.startsWith("/iphone/") && path.endsWith(".php")) {
            // For example, /iphone/events.php becomes the endpoint name events.
            String text = php(path.substring("/iphone/".length(), path.length() - ".php".length()), params);
            answer = text == null ? null : text.getBytes("UTF-8");
        }

        if (answer == null) {
            // A missing file, an unknown endpoint and an unmatched path all end here as a 404 with
            // no body.
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    /**
     * Twitter stand-in, the OAuth 1.0a and status calls as twitter4j makes them (no signature checks): the answer's
     * text, or null for 404. Every access token names one stand-in user.
     */
    protected String twitter(String path, Map<String, String> params) throws IOException {
        if ("/oauth/request_token".equals(path)) {
            // Tokens are numbered by how many have been issued, so the first is request-1. The
            // callback is kept so /oauth/authorize can redirect back to it.
            String token = "request-" + (twitterCallbacks.size() + 1);
            twitterCallbacks.put(token, params.get("oauth_callback"));
            return "oauth_token=" + token + "&oauth_token_secret=request-secret&oauth_callback_confirmed=true";
        }
        if ("/oauth/access_token".equals(path) && params.containsKey("oauth_verifier")) {
            // Any request carrying a verifier gets the same access token and user, whatever its
            // request token was.
            return "oauth_token=4242-access&oauth_token_secret=access-secret&user_id=4242&screen_name=sample_fan";
        }
        if ("/1.1/statuses/update.json".equals(path)) {
            tweets.add(params.get("status"));
            // The status id is the running count of posted statuses, so the first one gets 1.
            return "{\"id\":" + tweets.size() + ",\"text\":\"" + quote(params.get("status"))
                    + "\",\"user\":{\"id\":4242,\"screen_name\":\"sample_fan\",\"name\":\"Sample Fan\"}}";
        }
        return null;
    }

    private String php(String name, Map<String, String> params) throws IOException {
        // When no app_code is sent this is null: data files are then searched across all app
        // folders, and posted comments are keyed under "null/".
        String app = params.get("app_code");
        if ("mailing_list_save".equals(name)) {
            signUps.add(params);
            return "{\"status\":\"success\"}";
        }
        if ("fan_wall_post".equals(name)) {
            String key = app + "/" + params.get("parent_id");
            if (!comments.containsKey(key)) {
                comments.put(key, new ArrayList<Map<String, String>>());
            }
            // The stored map receives the new id and a minute-precision date, which mergeComments
            // later copies into the wall JSON.
            params.put("id", String.valueOf(++lastCommentId));
            params.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
            comments.get(key).add(params);
            return "{\"status\":\"success\",\"id\":\"" + lastCommentId + "\"}";
        }

        String id = null;
        // The first of these names that is present supplies the id, so a request with both id and
        // parent_id uses id.
        String[] keys = {"id", "location_id", "parent_id", "tab_id"};
        for (String k : keys) {
            if (params.containsKey(k)) {
                id = params.get(k);
                break;
            }
        }
        File file = null;
        if (app != null) {
            // The id-specific file (events_5.json) is preferred over the endpoint's shared file
            // (events.json). With none of the id keys, the first name becomes events_null.json.
            file = existing(new File(dataDir, app + "/" + name + "_" + id + ".json"), new File(dataDir, app + "/" + name + ".json"));
        } else {
            // Without app_code only id-specific files are tried, folder by folder in listFiles
            // order, and the first match wins.
            File[] apps = dataDir.listFiles();
            for (int i = 0; apps != null && file == null && i < apps.length; i++) {
                file = existing(new File(apps[i], name + "_" + id + ".json"), null);
            }
        }
        if ("fan_wall".equals(name)) {
            // replies of a comment with no file of its own: none stored yet (never the top-level wall)
            boolean own = file != null && (file.getName().equals("fan_wall_" + id + ".json") || "null".equals(id));
            // Posted comments are merged in both cases, so replies posted during the run appear
            // even when no file is stored.
            return mergeComments(own ? new String(readAll(new FileInputStream(file)), "UTF-8") : "[{\"comments\":[]}]", app, id);
        }
        if (file != null) {
            return new String(readAll(new FileInputStream(file)), "UTF-8");
        }
        // An endpoint with no file but with a placeholder answers one item, id 0, with that title;
        // any other name gets null and so a 404.
        if (PLACEHOLDERS.containsKey(name)) {
            return "[{\"id\":\"0\",\"title\":\"" + PLACEHOLDERS.get(name) + "\"}]";
        }
        return null;
    }

    /**
     * Puts the comments posted under parentId, newest first, at the head of the first "comments" array of the fan
     * wall JSON (the stored walls are newest first too), and raises
     * the "replies" count of each comment there that got posted replies (flat comment objects, "id" before "replies").
     */
    private String mergeComments(String json, String app, String parentId) {
        StringBuffer out = new StringBuffer();
        // Group 1 runs from "id" up to the replies number, group 2 is the id and group 3 the
        // count. [^{}]*? stops a match from crossing a brace, so an id is not paired with another
        // object's replies.
        Matcher m = Pattern.compile("(\"id\"\\s*:\\s*\"([^\"]*)\"[^{}]*?\"replies\"\\s*:\\s*)(\\d+)").matcher(json);
        while (m.find()) {
            List<Map<String, String>> replies = comments.get(app + "/" + m.group(2));
            // Example: "id":"7",...,"replies":2 with three comments posted under app/7 becomes
            // "replies":5.
            int count = Integer.parseInt(m.group(3)) + (replies == null ? 0 : replies.size());
            // quoteReplacement stops a $ or \ in the matched text from being read as a group
            // reference.
            m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + count));
        }
        m.appendTail(out);
        json = out.toString();

        // Counts are raised before the new objects are inserted, so those objects, whose replies
        // values come straight from the map, are not counted twice.
        List<Map<String, String>> posted = comments.get(app + "/" + parentId);
        if (posted == null) {
            return json;
        }
        StringBuilder added = new StringBuilder();
        // Posts are appended in arrival order, so walking the list backwards gives newest first.
        for (int i = posted.size() - 1; i >= 0; i--) {
            Map<String, String> c = posted.get(i);
            added.append(added.length() > 0 ? "," : "").append("{\"id\":\"").append(c.get("id")).append("\",\"name\":\"")
                    .append(quote(c.get("name"))).append("\",\"comment\":\"").append(quote(c.get("comment")))
                    .append("\",\"date\":\"").append(c.get("date")).append("\",\"replies\":")
                    .append(comments.containsKey(app + "/" + c.get("id")) ? comments.get(app + "/" + c.get("id")).size() : 0).append('}');
        }
        int open = json.indexOf('[', json.indexOf("\"comments\""));
        boolean empty = json.substring(open + 1).trim().startsWith("]");
        // A comma is added only when the array already held items, so [] becomes [{new}] and
        // [{old}] becomes [{new},{old}].
        return json.substring(0, open + 1) + added + (empty ? "" : ",") + json.substring(open + 1);
    }

    private static String quote(String text) {
        // Backslashes are doubled first, so the backslashes added for quotes and newlines are not
        // doubled again; null gives an empty string.
        return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private File findImage(String app, String fileName) {
        // The named app's images folder is tried first; the loop then tries each folder under the
        // data folder until one holds the file.
        File image = new File(dataDir, app + "/images/" + fileName);
        File[] apps = dataDir.listFiles();
        for (int i = 0; apps != null && !image.isFile() && i < apps.length; i++) {
            image = new File(apps[i], "images/" + fileName);
        }
        return image.isFile() ? image : null;
    }

    private static File existing(File first, File second) {
        if (first.isFile()) {
            return first;
        }
        return second != null && second.isFile() ? second : null;
    }

    private static void readParams(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            // A pair without = gives a name with an empty value. Names and values are URL-decoded
            // as UTF-8, so + becomes a space.
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!params.containsKey(name)) {
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
