/*
 * Stand-in for the app's own server (the API behind the API base URL setting) and for the media
 * sites the extractor plug-in reads. Binds 127.0.0.1 on a free port and serves: the remote config
 * it ships (app-config.json beside this file) under /config/app, the plug-in file, an ffmpeg packet,
 * a small media site (catalogue.json beside this file) with media files it makes at start, and the
 * API paths the app calls (/script, /pulse, /token/update, /deleteuserinfo,
 * /accounts/youtube/add|remove, /verify/premium, which always refuses), and the site's sign-in page
 * (/site/login, whose session cookie /site/account answers for and the catalogue's "members" watch pages ask for).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * {@link #start()} returns the base URL ("http://127.0.0.1:PORT"); the app is pointed at it with
 * AppPreferences.setApiBaseUrl. {@link #main} runs it until the process ends.
 */
public class LoopbackServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** The header a client may send to name its device; otherwise the form's uuid or its address. */
    public static final String DEVICE_HEADER = "X-Device-Id";

    private HttpServer server;
    private ExecutorService executor;
    private String base;
    private File root;
    private JsonObject catalogue;
    /** Per device: what /pulse and /token/update stored, and the accounts /accounts/youtube/add stored. */
    private final Map<String, Map<String, String>> pulses = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    /** The site's sign-in sessions: the cookie value the sign-in page set, and the user it signed in. */
    private final Map<String, JsonObject> sessions = new HashMap<>();

    public static void main(String[] args) throws Exception {
        LoopbackServer server = new LoopbackServer();
        System.out.println(server.start());
        Thread.currentThread().join();
    }

    public synchronized String start() throws IOException {
        root = Files.createTempDirectory("loopback-server").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        makeFiles();
        catalogue = expandCatalogue(parse(fill(readData("catalogue.json"))).getAsJsonObject());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes(UTF8));
                } finally {
                    exchange.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "loopback-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.start();
        return base;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        deleteTree(root);
    }

    /** What the server holds for a device from /pulse and /token/update (null when nothing). */
    public synchronized Map<String, String> getDeviceRecord(String device) {
        Map<String, String> record = pulses.containsKey(device) ? new HashMap<>(pulses.get(device)) : null;
        if (tokens.containsKey(device)) {
            if (record == null) record = new HashMap<>();
            record.put("firebaseToken", tokens.get(device));
        }
        return record;
    }

    public synchronized Map<String, String> getAccount(String uuid) {
        return accounts.get(uuid);
    }

    // ---- routing

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        Map<String, String> form = "POST".equals(ex.getRequestMethod())
                ? parseForm(new String(readAll(ex.getRequestBody()), UTF8)) : new HashMap<String, String>();
        if (path.equals("/config/app")) {
            sendApi(ex, true, parse(fill(readData("app-config.json"))));
        } else if (path.equals("/script")) {
            JsonObject script = findScript(query.get("name"));
            sendApi(ex, script != null, script);
        } else if (path.equals("/pulse")) {
            sendApi(ex, true, pulse(device(ex, form), form));
        } else if (path.equals("/token/update")) {
            String token = form.get("firebaseToken");
            synchronized (this) {
                if (token != null && !token.isEmpty()) tokens.put(device(ex, form), token);
            }
            sendApi(ex, token != null && !token.isEmpty(), null);
        } else if (path.equals("/deleteuserinfo")) {
            JsonObject done = new JsonObject();
            done.addProperty("deleted", forget(device(ex, form)));
            sendApi(ex, true, done);
        } else if (path.equals("/accounts/youtube/add")) {
            boolean ok = form.get("uuid") != null;
            synchronized (this) {
                if (ok) accounts.put(form.get("uuid"), form);
            }
            sendApi(ex, ok, null);
        } else if (path.equals("/accounts/youtube/remove")) {
            synchronized (this) {
                accounts.remove(form.get("uuid"));
            }
            sendApi(ex, form.get("uuid") != null, null);
        } else if (path.equals("/verify/premium")) {
            // The validator never confirms a purchase here: every check answers "not paid".
            JsonObject refused = new JsonObject();
            refused.addProperty("result", false);
            sendApi(ex, true, refused);
        } else if (path.equals("/site/catalogue.json")) {
            synchronized (this) {
                send(ex, HttpURLConnection.HTTP_OK, "application/json", catalogue.toString().getBytes(UTF8));
            }
        } else if (path.equals("/site/login") && "POST".equals(ex.getRequestMethod())) {
            signIn(ex, form);
        } else if (path.equals("/site/account")) {
            JsonObject user = signedInUser(ex.getRequestHeaders().getFirst("Cookie"));
            send(ex, user != null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_UNAUTHORIZED, "application/json", (user != null ? user.toString() : "{}").getBytes(UTF8));
        } else if (path.equals("/site/service")) {
            JsonObject lists = applyService(form.get("action"), form.get("id"));
            sendApi(ex, lists != null, lists);
        } else if (path.startsWith("/site")) {
            sitePage(ex, path, query);
        } else {
            sendFile(ex, path);
        }
    }

    private void sendApi(HttpExchange ex, boolean status, JsonElement response) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        if (response != null) envelope.add("response", response);
        send(ex, HttpURLConnection.HTTP_OK, "application/json", envelope.toString().getBytes(UTF8));
    }

    private String device(HttpExchange ex, Map<String, String> form) {
        String device = ex.getRequestHeaders().getFirst(DEVICE_HEADER);
        if (device == null) device = form.get("uuid");
        return device != null ? device : ex.getRemoteAddress().getAddress().getHostAddress();
    }

    private synchronized JsonObject pulse(String device, Map<String, String> form) {
        pulses.put(device, form);
        String sent = form.get("firebaseToken");
        String known = tokens.get(device);
        JsonObject answer = new JsonObject();
        answer.addProperty("isFirebaseTokenValid", sent != null && !sent.isEmpty() && (known == null || known.equals(sent)));
        return answer;
    }

    private synchronized int forget(String device) {
        int count = (pulses.remove(device) != null ? 1 : 0) + (tokens.remove(device) != null ? 1 : 0);
        return count + (accounts.remove(device) != null ? 1 : 0);
    }

    private JsonObject findScript(String name) throws IOException {
        JsonObject extractor = parse(fill(readData("app-config.json"))).getAsJsonObject().getAsJsonObject("extractorConfig");
        for (String key : new String[]{"webViewScript", "mediaDetectorScript"}) {
            JsonObject script = extractor.getAsJsonObject(key);
            if (script != null && script.get("name").getAsString().equals(name)) return script;
        }
        return null;
    }

    // ---- the media site

    private void sitePage(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
        if (path.equals("/site/watch")) {
            JsonObject item = find("items", query.get("v"));
            if (item == null && signedInUser(ex.getRequestHeaders().getFirst("Cookie")) != null) item = find("members", query.get("v"));
            if (item == null) {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/html", "<html><body>No such video</body></html>".getBytes(UTF8));
                return;
            }
            String title = esc(item.get("title").getAsString());
            html.append("<title>").append(title).append("</title><meta property=\"og:title\" content=\"").append(title)
                    .append("\"><script type=\"application/json\" id=\"media-data\">")
                    .append(playerData(item).toString().replace("</", "<\\/")).append("</script></head><body><h1>")
                    .append(title).append("</h1><video controls src=\"").append(base).append("/media/progressive.mp4\"></video>")
                    .append("<p><a href=\"").append(base).append("/media/progressive.mp4\">Download the file</a></p><p>")
                    .append(esc(item.get("description").getAsString())).append("</p>");
        } else if (path.startsWith("/site/channel/")) {
            JsonObject channel = find("channels", path.substring("/site/channel/".length()));
            if (channel == null) {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/html", "<html><body>No such channel</body></html>".getBytes(UTF8));
                return;
            }
            html.append("<title>").append(esc(channel.get("name").getAsString())).append("</title></head><body><ul>");
            for (JsonElement e : catalogue.getAsJsonArray("items")) {
                if (e.getAsJsonObject().get("uploaderWebId").getAsString().equals(channel.get("webId").getAsString())) link(html, e.getAsJsonObject());
            }
            html.append("</ul>");
        } else if (path.equals("/site/playlist")) {
            JsonObject list = find("playlists", query.get("list"));
            if (list == null) {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/html", "<html><body>No such playlist</body></html>".getBytes(UTF8));
                return;
            }
            html.append("<title>").append(esc(list.get("title").getAsString())).append("</title></head><body><ul>");
            for (JsonElement id : list.getAsJsonArray("items")) link(html, find("items", id.getAsString()));
            html.append("</ul>");
        } else if (path.equals("/site/login")) {
            loginForm(html, query.get("continue"), null);
        } else if (path.equals("/site") || path.equals("/site/")) {
            String q = query.get("q") == null ? "" : query.get("q").toLowerCase();
            html.append("<title>Loopback Tube</title></head><body><form action=\"").append(base).append("/site/\"><input name=\"q\"></form><ul>");
            for (JsonElement e : catalogue.getAsJsonArray("items")) {
                if (e.getAsJsonObject().get("title").getAsString().toLowerCase().contains(q)) link(html, e.getAsJsonObject());
            }
            html.append("</ul>");
        } else {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/html", "<html><body>Not found</body></html>".getBytes(UTF8));
            return;
        }
        send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(UTF8));
    }

    private void loginForm(StringBuilder html, String next, String error) {
        html.append("<title>Sign in</title></head><body>");
        if (error != null) html.append("<p>").append(esc(error)).append("</p>");
        html.append("<form id=\"signin\" method=\"post\" action=\"").append(base).append("/site/login\">")
                .append("<input type=\"hidden\" name=\"continue\" value=\"").append(esc(next == null ? "" : next)).append("\">")
                .append("<input name=\"user\" placeholder=\"Name\"><input type=\"password\" name=\"password\" placeholder=\"Password\">")
                .append("<button>Sign in</button></form>");
    }

    /**
     * The sign-in form's post: a name and a password start a session, kept in the cookie the answer
     * sets, and the browser goes on to the page the form names (the site's home without one).
     */
    private void signIn(HttpExchange ex, Map<String, String> form) throws IOException {
        String user = form.get("user") == null ? "" : form.get("user").trim();
        // Any non-empty name with any non-empty password signs in here: the password is never
        // checked against an account or stored, unlike a real site's sign-in, and the account
        // fields below are made up from the name and the new session token.
        if (user.isEmpty() || form.get("password") == null || form.get("password").isEmpty()) {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
            loginForm(html, form.get("continue"), "Enter your name and password.");
            send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(UTF8));
            return;
        }
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        JsonObject account = new JsonObject();
        account.addProperty("name", user);
        account.addProperty("email", user.toLowerCase().replaceAll("[^a-z0-9]+", ".") + "@loopback.invalid");
        account.addProperty("imageLink", base + "/media/thumb.jpg");
        account.addProperty("channelId", "user-" + token.substring(0, 8));
        synchronized (this) {
            sessions.put(token, account);
        }
        String next = form.get("continue");
        ex.getResponseHeaders().add("Set-Cookie", "site_session=" + token + "; Path=/");
        ex.getResponseHeaders().add("Location", next == null || next.isEmpty() ? base + "/site/" : next);
        send(ex, HttpURLConnection.HTTP_MOVED_TEMP, "text/html", new byte[0]);
    }

    /** The user whose session the cookie header carries, or null. */
    private synchronized JsonObject signedInUser(String cookies) {
        for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*")) {
            if (cookie.startsWith("site_session=") && sessions.containsKey(cookie.substring("site_session=".length()))) {
                return sessions.get(cookie.substring("site_session=".length()));
            }
        }
        return null;
    }

    private void link(StringBuilder html, JsonObject item) {
        html.append("<li><a href=\"").append(item.get("webPageUrl").getAsString()).append("\">")
                .append(esc(item.get("title").getAsString())).append("</a></li>");
    }

    /** The data a watch page carries for its player: the item, its formats and subtitles. */
    private JsonObject playerData(JsonObject item) {
        JsonObject data = new JsonObject();
        data.add("media", item);
        JsonArray formats = new JsonArray();
        formats.add(format("137", "160p", "video/mp4", "mp4", 160, 120, "avc1", null, "progressive", "media/video.mp4", true));
        formats.add(format("140", "64kbps", "audio/mp4", "m4a", 0, 0, null, "aac", "progressive", "media/audio.m4a", true));
        formats.add(format("18", "160p", "video/mp4", "mp4", 160, 120, "avc1", "aac", "progressive", "media/progressive.mp4", false));
        formats.add(format("hls-160", "160p", "application/x-mpegURL", "mp4", 160, 120, "avc1", "aac", "hls", "media/hls/playlist.m3u8", false));
        data.add("formats", formats);
        JsonArray subtitles = new JsonArray();
        JsonObject sub = new JsonObject();
        sub.addProperty("lang", "en");
        sub.addProperty("label", "English");
        sub.addProperty("ext", "vtt");
        sub.addProperty("url", base + "/media/subs_en.vtt");
        subtitles.add(sub);
        data.add("subtitles", subtitles);
        data.addProperty("hlsUrl", base + "/media/hls/playlist.m3u8");
        return data;
    }

    private JsonObject format(String tag, String quality, String mime, String ext, int width, int height,
                              String vcodec, String acodec, String protocol, String file, boolean muxOnly) {
        JsonObject f = new JsonObject();
        f.addProperty("tag", tag);
        f.addProperty("quality", quality);
        f.addProperty("mime", mime);
        f.addProperty("ext", ext);
        f.addProperty("width", width);
        f.addProperty("height", height);
        if (vcodec != null) f.addProperty("vcodec", vcodec);
        if (acodec != null) f.addProperty("acodec", acodec);
        f.addProperty("abr", acodec != null ? 64 : 0);
        f.addProperty("fps", vcodec != null ? 10 : 0);
        f.addProperty("protocol", protocol);
        f.addProperty("url", base + "/" + file);
        f.addProperty("size", new File(root, file).length());
        f.addProperty("muxOnly", muxOnly);
        return f;
    }

    /**
     * A service option from the plug-in: adds an item to or removes it from the watch-later list,
     * removes it from the history, or counts a like or dislike. Answers the lists after the change,
     * or null for an unknown action or item.
     */
    private synchronized JsonObject applyService(String action, String webId) {
        JsonObject item = find("items", webId);
        JsonArray later = find("playlists", "WL").getAsJsonArray("items");
        if (item == null || action == null) return null;
        JsonPrimitive id = new JsonPrimitive(webId);
        if (action.equals("add_to_watch_later")) {
            if (!later.contains(id)) later.add(id);
        } else if (action.equals("remove_from_watch_later")) {
            later.remove(id);
        } else if (action.equals("remove_from_watch_history")) {
            catalogue.getAsJsonArray("history").remove(id);
        } else if (action.equals("like_video") || action.equals("dislike_video")) {
            String count = action.equals("like_video") ? "likeCount" : "dislikeCount";
            item.addProperty(count, (item.has(count) ? item.get(count).getAsLong() : 0) + 1);
        } else {
            return null;
        }
        find("playlists", "WL").addProperty("mediaCount", later.size());
        JsonObject lists = new JsonObject();
        lists.add("watchLater", later);
        lists.add("history", catalogue.getAsJsonArray("history"));
        return lists;
    }

    private JsonObject find(String kind, String webId) {
        if (webId == null) return null;
        for (JsonElement e : catalogue.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get("webId").getAsString().equals(webId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Fills each item and playlist with the URLs and uploader fields the model classes read. */
    private JsonObject expandCatalogue(JsonObject cat) {
        JsonArray all = new JsonArray();
        all.addAll(cat.getAsJsonArray("items"));
        all.addAll(cat.getAsJsonArray("members"));
        for (JsonElement e : all) {
            JsonObject item = e.getAsJsonObject();
            String id = item.get("webId").getAsString();
            JsonObject channel = null;
            for (JsonElement c : cat.getAsJsonArray("channels")) {
                if (c.getAsJsonObject().get("webId").getAsString().equals(item.get("channel").getAsString())) channel = c.getAsJsonObject();
            }
            item.addProperty("mediaId", id);
            if (!item.has("averageRating")) item.addProperty("averageRating", 0);
            item.addProperty("webPageUrl", base + "/site/watch?v=" + id);
            for (String key : new String[]{"thumbnailHighResUrl", "thumbnailMediumResUrl", "thumbnailLowResUrl", "thumbnailStandardUrl"}) {
                item.addProperty(key, base + "/media/thumb.jpg");
            }
            item.addProperty("uploaderWebId", channel.get("webId").getAsString());
            item.addProperty("uploaderName", channel.get("name").getAsString());
            item.addProperty("uploaderUrl", channel.get("webPageUrl").getAsString());
            item.addProperty("uploaderImageUrl", channel.get("thumbnailLowResUrl").getAsString());
            item.addProperty("uploaderFollowersCount", channel.get("followersCount").getAsLong());
            // Items with comments carry the key the plug-in's comments call starts from.
            if (cat.has("comments") && cat.getAsJsonObject("comments").has(id)) item.addProperty("commentsData", id);
        }
        for (JsonElement e : cat.getAsJsonArray("playlists")) {
            JsonObject list = e.getAsJsonObject();
            list.addProperty("webPageUrl", base + "/site/playlist?list=" + list.get("webId").getAsString());
            list.addProperty("creatorUrl", base + "/site/channel/" + list.get("creatorWebId").getAsString());
            list.addProperty("thumbnailHighResUrl", base + "/media/thumb.jpg");
            list.addProperty("mediaCount", list.getAsJsonArray("items").size());
            if (!list.has("averageRating")) list.addProperty("averageRating", 0);
        }
        return cat;
    }

    // ---- files

    private void sendFile(HttpExchange ex, String path) throws IOException {
        File file = new File(root, path.substring(1));
        if (path.contains("..") || !file.isFile()) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(UTF8));
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        boolean partial = m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0);
        if (partial) {
            if (m.group(1).length() == 0) {
                from = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (m.group(2).length() > 0) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from >= length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", contentType(path));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(partial ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK, -1);
            return;
        }
        ex.sendResponseHeaders(partial ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK, count == 0 ? -1 : count);
        InputStream in = new FileInputStream(file);
        OutputStream out = ex.getResponseBody();
        try {
            in.skip(from);
            byte[] buffer = new byte[8192];
            int read;
            while (count > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0) {
                out.write(buffer, 0, read);
                count -= read;
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static String contentType(String path) {
        String[][] types = {{".mp4", "video/mp4"}, {".m4a", "audio/mp4"}, {".vtt", "text/vtt"}, {".m3u8", "application/vnd.apple.mpegurl"},
                {".ts", "video/mp2t"}, {".jpg", "image/jpeg"}, {".wav", "audio/wav"}, {".txt", "text/plain"}, {".gz", "application/gzip"}};
        for (String[] type : types) {
            if (path.endsWith(type[0])) return type[1];
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /**
     * Makes the files the server serves: media by Debian's ffmpeg when present (a short video, an
     * audio track, both muxed, an HLS stream whose second segment is AES-128 encrypted, a storyboard
     * sprite sheet), else a
     * WAV tone in each media slot; a WebVTT subtitle, the plug-in file and the ffmpeg packet.
     */
    private void makeFiles() throws IOException {
        File media = new File(root, "media");
        File hls = new File(media, "hls");
        hls.mkdirs();
        new File(root, "files").mkdirs();
        new File(root, "plugin").mkdirs();
        write(new File(media, "subs_en.vtt"), ("WEBVTT\n\n00:00:00.000 --> 00:00:01.000\nThe sun comes up.\n\n"
                + "00:00:01.000 --> 00:00:02.000\nA ferry sounds its horn.\n").getBytes(UTF8));
        write(new File(root, "files/hosts.txt"), "127.0.0.1 ads.loopback.invalid\n127.0.0.1 tracker.loopback.invalid\n".getBytes(UTF8));
        File ffmpeg = new File("/usr/bin/ffmpeg");
        String pattern = "testsrc=size=160x120:rate=10:duration=3";
        String tone = "sine=frequency=440:duration=3";
        boolean made = ffmpeg.canExecute()
                && run(ffmpeg, "-f", "lavfi", "-i", pattern, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-g", "10", "-an", new File(media, "video.mp4").getPath())
                && run(ffmpeg, "-f", "lavfi", "-i", tone, "-c:a", "aac", "-b:a", "64k", new File(media, "audio.m4a").getPath())
                && run(ffmpeg, "-f", "lavfi", "-i", pattern, "-f", "lavfi", "-i", tone, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest",
                new File(media, "progressive.mp4").getPath())
                && run(ffmpeg, "-f", "lavfi", "-i", pattern, "-f", "lavfi", "-i", tone, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-g", "10", "-c:a", "aac", "-shortest",
                "-f", "hls", "-hls_time", "1", "-hls_list_size", "0", "-hls_segment_filename", new File(hls, "seg%d.ts").getPath(),
                new File(hls, "playlist.m3u8").getPath())
                && run(ffmpeg, "-f", "lavfi", "-i", pattern, "-frames:v", "1", new File(media, "thumb.jpg").getPath())
                // the seek thumbnails of the item whose storyboardConfiguration names it: a frame a second, 80x60, three in a row
                && run(ffmpeg, "-f", "lavfi", "-i", pattern, "-vf", "fps=1,scale=80:60,tile=3x1", "-frames:v", "1", new File(media, "storyboard.png").getPath());
        if (!made) {
            byte[] wav = wavTone();
            for (String name : new String[]{"video.mp4", "audio.m4a", "progressive.mp4", "hls/seg0.ts", "hls/seg1.ts"}) {
                write(new File(media, name), wav);
            }
            write(new File(hls, "playlist.m3u8"), ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n#EXT-X-ENDLIST\n").getBytes(UTF8));
        }
        encryptSecondSegment(hls);
        write(new File(root, "plugin/lib.apk"), pluginFile());
        if (ffmpeg.isFile()) {
            Files.copy(ffmpeg.toPath(), new File(root, "files/ffmpeg").toPath());
            GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(root, "files/ffmpeg.gz")));
            try {
                Files.copy(ffmpeg.toPath(), gz);
            } finally {
                gz.close();
            }
        }
    }

    private static boolean run(File ffmpeg, String... args) {
        List<String> command = new ArrayList<>();
        command.add(ffmpeg.getPath());
        command.add("-y");
        command.add("-loglevel");
        command.add("error");
        for (String arg : args) command.add(arg);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** AES-128-CBC over segment 1 with a key served at key.bin; the playlist names key and IV. */
    private void encryptSecondSegment(File hls) throws IOException {
        File segment = new File(hls, "seg1.ts");
        if (!segment.isFile()) return;
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(key);
        new java.security.SecureRandom().nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            write(segment, cipher.doFinal(Files.readAllBytes(segment.toPath())));
        } catch (Exception e) {
            throw new IOException(e);
        }
        write(new File(hls, "key.bin"), key);
        StringBuilder hex = new StringBuilder("0x");
        for (byte b : iv) hex.append(String.format("%02x", b));
        String[] lines = new String(Files.readAllBytes(new File(hls, "playlist.m3u8").toPath()), UTF8).split("\n");
        StringBuilder playlist = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String next = i + 1 < lines.length ? lines[i + 1] : "";
            if (lines[i].startsWith("#EXTINF") && next.equals("seg1.ts")) {
                playlist.append("#EXT-X-KEY:METHOD=AES-128,URI=\"").append(base).append("/media/hls/key.bin\",IV=").append(hex).append('\n');
            } else if (lines[i].startsWith("#EXTINF") && next.equals("seg2.ts")) {
                // Segments after the encrypted one are plain again.
                playlist.append("#EXT-X-KEY:METHOD=NONE\n");
            }
            playlist.append(lines[i]).append('\n');
        }
        write(new File(hls, "playlist.m3u8"), playlist.toString().getBytes(UTF8));
    }

    /**
     * The plug-in file: a jar holding the stand-in plug-in class. On the JVM host the app's loader
     * finds that class through its parent, so the file only has to exist and match its MD5.
     */
    private static byte[] pluginFile() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        String name = "minelio/norderia/com/external/ExtractionLib.class";
        InputStream in = LoopbackServer.class.getClassLoader().getResourceAsStream(name);
        zip.putNextEntry(new ZipEntry(in != null ? name : "README.txt"));
        zip.write(in != null ? readAll(in) : "Extractor plug-in stand-in.\n".getBytes(UTF8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /** Three seconds of 8 kHz mono 16-bit PCM, a 440 Hz tone. */
    private static byte[] wavTone() {
        int samples = 8000 * 3;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(UTF8)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(UTF8)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(UTF8)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return b.array();
    }

    // ---- data files and templates

    /** Reads a data file shipped beside this class: from the class path, else from stubs/ on disk. */
    private static String readData(String name) throws IOException {
        InputStream in = LoopbackServer.class.getResourceAsStream(name);
        if (in == null) {
            String dir = System.getProperty("standin.dir", "stubs/standin/server");
            in = new FileInputStream(new File(dir, name));
        }
        return new String(readAll(in), UTF8);
    }

    /** Replaces {base} with the server's base URL and {md5:path} with the MD5 of the served file. */
    private String fill(String template) throws IOException {
        Matcher m = Pattern.compile("\\{md5:([^}]+)\\}").matcher(template.replace("{base}", base));
        StringBuffer out = new StringBuffer();
        while (m.find()) m.appendReplacement(out, md5(new File(root, m.group(1))));
        m.appendTail(out);
        return out.toString();
    }

    private static String md5(File file) throws IOException {
        if (!file.isFile()) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(Files.readAllBytes(file.toPath()))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static JsonElement parse(String json) {
        return new JsonParser().parse(json);
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void deleteTree(File file) {
        if (file == null) return;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
