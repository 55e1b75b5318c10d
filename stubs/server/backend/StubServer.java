/*
 * Stub backend: a stand-in for the app's backend server, which can't be had. A small working
 * server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1, that serves every path of the
 * app's CitiesResource and UserResource (Retrofit 1) from data.json beside it: two cities, each
 * with its own news, posters, offers, forum, classifieds, organisations, banners and home page;
 * help and advertising texts; users. Real logic: lists by category with paging, items by id,
 * search by text, comments, reviews, classifieds and forum posts (posted, edited, deleted; kept
 * in memory), photos sent as multipart stored and served back, favourites per user, register /
 * log in / update / password reset against the stored users. Pictures named in the data are
 * served as small solid PNGs. Replies are {"status":"success"|"error","response":...}. What the
 * help and advertising forms sent is kept for tests: received("help"), received("add").
 *
 * Tests start it with new StubServer(0) (a free port) and read getUrl(); standalone, on a port
 * (0 or none = a free one): java -cp target/test-classes:<gson jar> backend.StubServer 8080
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.log = true;
        System.out.println("Stub server: " + server.getUrl());
    }

    /** A failed request: the HTTP status and the message sent in {"status":"error"}. */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A file part of a multipart request, or an upload kept to be served back. */
    static class Upload {
        final String type;
        final byte[] bytes;

        Upload(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: its city (by the path prefix), its fields and files, its user (by token). */
    class Request {
        final String cityIndex;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        String token;

        Request(String cityIndex) {
            this.cityIndex = cityIndex;
        }

        String get(String name) {
            return params.get(name);
        }

        String get(String name, String def) {
            String value = params.get(name);
            return value == null ? def : value;
        }

        int getInt(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).replace("=", "").trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** The chosen city's content; fails when the path has no known city prefix. */
        JsonObject city() {
            JsonObject city = cityIndex == null ? null : findBy(data.getAsJsonArray("cities"), "index", cityIndex);
            if (city == null) {
                throw new Failure(404, "Город не выбран");
            }
            return data.getAsJsonObject("content").getAsJsonObject(cityIndex);
        }

        /** The signed-in user, or null for a guest. */
        JsonObject user() {
            Integer id = token == null ? null : tokens.get(token);
            return id == null ? null : findBy(data.getAsJsonArray("users"), "id", String.valueOf(id));
        }

        /**
         * The signed-in user; a guest is refused with 403 (a 401 to a POST breaks the JDK's
         * HttpURLConnection, which then reports no reply at all).
         */
        JsonObject needUser() {
            JsonObject user = user();
            if (user == null) {
                throw new Failure(403, "Необходима авторизация");
            }
            return user;
        }
    }

    interface Handler {
        JsonElement handle(Request request);
    }

    /** Paths whose reply carries its fields beside "status" instead of in "response". */
    private static final Set<String> FLAT = new HashSet<>(Arrays.asList("User.vkLogin", "User.fbLogin", "User.okLogin"));

    /**
     * Paths whose reply is a text ("OK" when done): a refusal comes with HTTP 200, status "error"
     * and the reason as that text, as the app reads it (it drops a 401 and any other HTTP error
     * of these calls without a word).
     */
    private static final Set<String> TEXT_REPLIES = new HashSet<>(Arrays.asList("Forum.setPost", "Forum.deletePost",
            "Forum.editPost", "Classifieds.setPost", "Classifieds.deletePost", "Classifieds.editPost", "Favorites.add",
            "Favorites.delete", "Help.send"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final String url;
    private JsonObject data;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private int nextId;

    /** Prints each request (the standalone server does). */
    public boolean log;

    /** Starts the server on 127.0.0.1 at the given port; 0 picks a free one. */
    public StubServer(int port) throws IOException {
        reset();
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Back to the data file's content: posts, users, sessions, uploads and forms sent are dropped. */
    public synchronized void reset() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        nextId = maxId(data);
        tokens.clear();
        uploads.clear();
        received.clear();
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** What the forms of one kind ("help", "add") sent so far, field by field, oldest first. */
    public synchronized List<Map<String, String>> received(String kind) {
        List<Map<String, String>> list = received.get(kind);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/pictures/")) {
                picture(exchange, path.substring("/pictures/".length()));
                return;
            }
            if (path.startsWith("/uploads/")) {
                Upload upload;
                synchronized (this) {
                    upload = uploads.get(path.substring("/uploads/".length()));
                }
                if (upload == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, upload.type, upload.bytes);
                }
                return;
            }
            String[] parts = path.substring(1).split("/");
            String cityIndex = parts.length > 1 ? parts[0] : null;
            Handler handler = routes.get(parts[parts.length - 1]);
            Request request = new Request(cityIndex);
            request.token = exchange.getRequestHeaders().getFirst("accessToken");
            if (request.token != null && request.token.isEmpty()) {
                request.token = null;
            }
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            readBody(exchange, request);
            if (log) {
                System.out.println("stub server: " + exchange.getRequestMethod() + " " + path + " " + request.params.keySet()
                        + (request.files.isEmpty() ? "" : " files " + request.files.keySet()));
            }
            JsonElement response;
            try {
                if (handler == null || parts.length > 2) {
                    throw new Failure(404, "Неизвестный метод " + path);
                }
                synchronized (this) {
                    response = absolute(handler.handle(request));
                }
            } catch (Failure failure) {
                String method = parts[parts.length - 1];
                if (TEXT_REPLIES.contains(method)) {
                    reply(exchange, 200, "error", new JsonPrimitive(failure.getMessage()));
                } else if (method.equals("Favorites.getList")) {
                    reply(exchange, 200, "error", new JsonArray());
                } else {
                    reply(exchange, failure.status, "error", message(failure.getMessage()));
                }
                return;
            }
            if (FLAT.contains(parts[parts.length - 1])) {
                JsonObject body = response.getAsJsonObject();
                body.addProperty("status", "success");
                send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "success", response);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "error", message(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void reply(HttpExchange exchange, int status, String result, JsonElement response) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", result);
        body.add("response", response);
        send(exchange, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A copy of a reply in which pictures and uploads, kept as server paths, are full URLs. */
    private JsonElement absolute(JsonElement element) {
        if (element == null) {
            return JsonNull.INSTANCE;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                // "path" is the stored path itself, which the app sends back as it came
                copy.add(entry.getKey(), entry.getKey().equals("path") ? entry.getValue() : absolute(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(absolute(item));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            if (value.startsWith("/pictures/") || value.startsWith("/uploads/")) {
                return new JsonPrimitive(url + value);
            }
        }
        return element;
    }

    private void readBody(HttpExchange exchange, Request request) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (type.startsWith("multipart/")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (boundary.find()) {
                parseMultipart(body, boundary.group(1), request);
            }
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                return;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = PART_NAME.matcher(headers);
            Matcher file = PART_FILE.matcher(headers);
            Matcher type = PART_TYPE.matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    String contentType = type.find() ? type.group(1).trim() : "image/*";
                    request.files.put(name.group(1), new Upload(imageType(file.group(1), contentType), content));
                } else {
                    request.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /** A concrete image type for a file sent as "image/*": from its name, PNG when unknown. */
    private static String imageType(String fileName, String contentType) {
        if (!contentType.endsWith("/*")) {
            return contentType;
        }
        String name = fileName.toLowerCase(Locale.ROOT);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        if (name.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/png";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A picture named in the data's "pictures" (name: RRGGBB), drawn as a 48x48 solid circle. */
    private void picture(HttpExchange exchange, String file) throws IOException {
        String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
        JsonElement colour = data.getAsJsonObject("pictures").get(name);
        if (colour == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", png(Integer.parseInt(colour.getAsString(), 16), 48));
    }

    private static byte[] png(int rgb, int size) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        double radius = size / 2.0 - 1;
        for (int y = 0; y < size; y++) {
            pixels.write(0);
            for (int x = 0; x < size; x++) {
                double dx = x - size / 2.0 + 0.5;
                double dy = y - size / 2.0 + 0.5;
                boolean inside = dx * dx + dy * dy <= radius * radius;
                pixels.write(rgb >> 16 & 0xff);
                pixels.write(rgb >> 8 & 0xff);
                pixels.write(rgb & 0xff);
                pixels.write(inside ? 0xff : 0);
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(pixels.toByteArray());
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(size);
        headerData.writeInt(size);
        headerData.write(new byte[]{8, 6, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        data.writeInt(content.length);
        data.write(typeBytes);
        data.write(content);
        data.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ data helpers

    private static JsonObject findBy(JsonArray array, String key, String value) {
        if (array == null || value == null) {
            return null;
        }
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && !object.get(key).isJsonNull() && object.get(key).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonArray array(List<? extends JsonElement> list) {
        JsonArray array = new JsonArray();
        for (JsonElement element : list) {
            array.add(element);
        }
        return array;
    }

    /** An item of a section by id; 404 when there is none. */
    private static JsonObject item(JsonArray section, String id, String what) {
        JsonObject item = findBy(section, "id", id);
        if (item == null) {
            throw new Failure(404, what + " не найдено");
        }
        return item;
    }

    /** A copy of an item without the keys that the reply carries elsewhere (comments). */
    private static JsonObject copy(JsonObject item, String... drop) {
        JsonObject copy = item.deepCopy();
        for (String key : drop) {
            copy.remove(key);
        }
        return copy;
    }

    /** The largest numeric "id" in the data, so new ids never meet old ones. */
    private static int maxId(JsonElement element) {
        int max = 0;
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                max = Math.max(max, maxId(item));
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (entry.getKey().equals("id") && value.isJsonPrimitive() && value.getAsString().matches("\\d+")) {
                    max = Math.max(max, value.getAsInt());
                }
                max = Math.max(max, maxId(value));
            }
        }
        return max;
    }

    private int newId() {
        return ++nextId;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** One page of a list: page numbers start at 1 as the app sends them; page 0 counts as 1. */
    private static List<JsonObject> page(List<JsonObject> all, int page, int perPage) {
        int from = (Math.max(page, 1) - 1) * perPage;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + perPage)));
    }

    private static int totalPages(int total, int perPage) {
        return Math.max(1, (int) (((long) total + perPage - 1) / perPage));
    }

    private int perPage() {
        return data.get("per_page").getAsInt();
    }

    /** Forum posts and classified ads: more to a page, so that a page has room for a banner. */
    private int boardPerPage() {
        return data.get("board_per_page").getAsInt();
    }

    /** The public view of the users with these ids (id, name, f_name, photo_250). */
    private JsonArray users(Set<String> ids) {
        JsonArray users = new JsonArray();
        for (String id : ids) {
            JsonObject user = findBy(data.getAsJsonArray("users"), "id", id);
            if (user != null) {
                users.add(publicUser(user));
            }
        }
        return users;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject view = new JsonObject();
        view.add("id", user.get("id"));
        view.add("name", user.get("name"));
        view.add("f_name", user.get("f_name"));
        view.add("photo_250", user.get("photo_250"));
        return view;
    }

    /** The ids of the users who wrote these items (their "user_id"). */
    private static Set<String> authors(List<JsonObject> items) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject item : items) {
            if (str(item, "user_id") != null) {
                ids.add(str(item, "user_id"));
            }
        }
        return ids;
    }

    /** Keeps a photo sent with a request and returns its server path, or null when none came. */
    private String store(Upload upload) {
        if (upload == null || upload.bytes.length == 0) {
            return null;
        }
        String extension = upload.type.substring(upload.type.indexOf('/') + 1);
        String name = newId() + "." + ("jpeg".equals(extension) ? "jpg" : extension);
        uploads.put(name, upload);
        return "/uploads/" + name;
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    // ------------------------------------------------------------------ comments

    /** Adds a comment by the signed-in user to an item when the request carries text or a photo. */
    private void comment(Request request, JsonObject item, String textField, String photoField) {
        String text = request.get(textField);
        Upload photo = request.files.get(photoField);
        if ((text == null || text.isEmpty()) && photo == null) {
            return;
        }
        JsonObject user = request.needUser();
        JsonObject comment = new JsonObject();
        comment.addProperty("id", newId());
        comment.add("user_id", user.get("id"));
        comment.addProperty("comment", text == null ? "" : text);
        comment.addProperty("image", store(photo));
        comment.addProperty("created_at", now());
        if (!item.has("comments")) {
            item.add("comments", new JsonArray());
        }
        item.getAsJsonArray("comments").add(comment);
    }

    /** A comment of an item that the signed-in user wrote; others' comments are refused. */
    private static JsonObject ownComment(Request request, JsonObject item, String commentId) {
        JsonObject user = request.needUser();
        JsonObject comment = findBy(item.getAsJsonArray("comments"), "id", commentId);
        if (comment == null) {
            throw new Failure(404, "Комментарий не найден");
        }
        if (!str(comment, "user_id").equals(str(user, "id"))) {
            throw new Failure(403, "Можно менять только свои комментарии");
        }
        return comment;
    }

    private static void deleteComment(Request request, JsonObject item, String commentId) {
        JsonObject comment = ownComment(request, item, commentId);
        item.getAsJsonArray("comments").remove(comment);
    }

    private static void editComment(Request request, JsonObject item, String commentId, String text) {
        ownComment(request, item, commentId).addProperty("comment", text);
    }

    /** An item (forum post, classified ad) that the signed-in user wrote; others' are refused. */
    private static JsonObject ownPost(Request request, JsonArray section, String id) {
        JsonObject user = request.needUser();
        JsonObject post = item(section, id, "Сообщение");
        if (!str(user, "id").equals(str(post, "user_id"))) {
            throw new Failure(403, "Можно менять только свои сообщения");
        }
        return post;
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        // cities: the list and the ones near a point; these work before a city is chosen
        routes.put("City.getList", request -> cities(null));
        routes.put("City.getNearby", request -> cities(request));

        // home page and banners
        routes.put("Banner.getList", request -> request.city().get("banners"));
        routes.put("Home.getPage", request -> {
            JsonObject response = new JsonObject();
            response.add("response_data", request.city().get("home"));
            return response;
        });

        // news
        routes.put("NewsCategory.getList", request -> {
            JsonObject response = new JsonObject();
            response.add("list", request.city().get("news_categories"));
            return response;
        });
        routes.put("News.getList", this::newsList);
        routes.put("News.getItem", request -> {
            JsonObject news = item(request.city().getAsJsonArray("news"), request.get("id"), "Новость");
            comment(request, news, "comment", "image");
            return newsDetails(request, news);
        });
        routes.put("News.deleteComment", request -> {
            JsonObject news = item(request.city().getAsJsonArray("news"), request.get("id"), "Новость");
            deleteComment(request, news, request.get("comment_id"));
            return newsDetails(request, news);
        });
        routes.put("News.editComment", request -> {
            JsonObject news = item(request.city().getAsJsonArray("news"), request.get("id"), "Новость");
            editComment(request, news, request.get("comment_id"), request.get("text"));
            return newsDetails(request, news);
        });

        // posters (announcements) and offers (shares): the same shapes
        routes.put("Poster.getList", request -> posterList(request, "posters", "poster_categories"));
        routes.put("Poster.getItem", request -> posterItem(request, "posters", "Афиша"));
        routes.put("Shares.getList", request -> posterList(request, "offers", "offer_categories"));
        routes.put("Shares.getItem", request -> posterItem(request, "offers", "Акция"));

        // forum
        routes.put("Forum.getList", request -> {
            List<JsonObject> posts = newestFirst(objects(request.city().getAsJsonArray("forum")));
            int page = request.getInt("page", 1);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject post : page(posts, page, boardPerPage())) {
                list.add(post(post));
            }
            JsonObject response = new JsonObject();
            response.add("link", link(posts.size(), list.size(), page, boardPerPage()));
            response.add("list", array(list));
            response.add("users", users(authors(list)));
            return response;
        });
        routes.put("Forum.getItem", request -> {
            JsonObject post = item(request.city().getAsJsonArray("forum"), request.get("id"), "Сообщение");
            comment(request, post, "comment", "image");
            return postDetails(post);
        });
        routes.put("Forum.setPost", request -> {
            JsonObject post = newPost(request);
            request.city().getAsJsonArray("forum").add(post);
            return new JsonPrimitive("OK");
        });
        routes.put("Forum.deletePost", request -> {
            JsonArray forum = request.city().getAsJsonArray("forum");
            forum.remove(ownPost(request, forum, request.get("id")));
            return new JsonPrimitive("OK");
        });
        routes.put("Forum.editPost", request -> {
            JsonObject post = ownPost(request, request.city().getAsJsonArray("forum"), request.get("id"));
            post.addProperty("text", request.get("text", ""));
            post.addProperty("updated_at", now());
            return new JsonPrimitive("OK");
        });
        routes.put("Forum.deleteComment", request -> {
            JsonObject post = item(request.city().getAsJsonArray("forum"), request.get("id"), "Сообщение");
            deleteComment(request, post, request.get("comment_id"));
            return postDetails(post);
        });
        routes.put("Forum.editComment", request -> {
            JsonObject post = item(request.city().getAsJsonArray("forum"), request.get("id"), "Сообщение");
            editComment(request, post, request.get("comment_id"), request.get("text"));
            return postDetails(post);
        });

        // organisations (the guide) and their reviews
        routes.put("Organizations.getList", request -> categoryPage(request, "organisation_categories", "organisations",
                request.get("category_id", ""), 1, 0));
        routes.put("Organizations.getItem", request -> {
            JsonObject organisation = item(request.city().getAsJsonArray("organisations"), request.get("id"), "Организация");
            comment(request, organisation, "comment", "image");
            return organisationDetails(organisation);
        });
        routes.put("Organizations.deleteComment", request -> {
            JsonObject organisation = item(request.city().getAsJsonArray("organisations"), request.get("id"), "Организация");
            deleteComment(request, organisation, request.get("comment_id"));
            return organisationDetails(organisation);
        });
        routes.put("Organizations.editComment", request -> {
            JsonObject organisation = item(request.city().getAsJsonArray("organisations"), request.get("id"), "Организация");
            editComment(request, organisation, request.get("comment_id"), request.get("text"));
            return organisationDetails(organisation);
        });

        // classifieds: categories with subcategories, ads in the leaf categories
        routes.put("Classifieds.getList", request -> categoryPage(request, "classified_categories", "classifieds",
                request.get("category_id", ""), request.getInt("page", 1), boardPerPage()));
        routes.put("Classifieds.getItem", request -> {
            JsonObject ad = item(request.city().getAsJsonArray("classifieds"), request.get("id"), "Объявление");
            comment(request, ad, "comment", "image");
            return postDetails(ad);
        });
        routes.put("Classifieds.setPost", request -> {
            JsonObject category = findBy(request.city().getAsJsonArray("classified_categories"), "id", request.get("category_id"));
            if (category == null) {
                throw new Failure(404, "Рубрика не найдена");
            }
            JsonObject ad = newPost(request);
            ad.add("category_id", category.get("id"));
            request.city().getAsJsonArray("classifieds").add(ad);
            return new JsonPrimitive("OK");
        });
        routes.put("Classifieds.deletePost", request -> {
            JsonArray classifieds = request.city().getAsJsonArray("classifieds");
            classifieds.remove(ownPost(request, classifieds, request.get("id")));
            return new JsonPrimitive("OK");
        });
        routes.put("Classifieds.editPost", request -> {
            JsonObject ad = ownPost(request, request.city().getAsJsonArray("classifieds"), request.get("id"));
            ad.addProperty("text", request.get("text", ""));
            ad.addProperty("updated_at", now());
            return new JsonPrimitive("OK");
        });
        routes.put("Classifieds.deleteComment", request -> {
            JsonObject ad = item(request.city().getAsJsonArray("classifieds"), request.get("id"), "Объявление");
            deleteComment(request, ad, request.get("comment_id"));
            return postDetails(ad);
        });
        routes.put("Classifieds.editComment", request -> {
            JsonObject ad = item(request.city().getAsJsonArray("classifieds"), request.get("id"), "Объявление");
            editComment(request, ad, request.get("comment_id"), request.get("text"));
            return postDetails(ad);
        });

        // favourites of the signed-in user, in the chosen city
        routes.put("Favorites.getList", this::favorites);
        routes.put("Favorites.add", request -> {
            JsonObject user = request.needUser();
            JsonObject organisation = item(request.city().getAsJsonArray("organisations"), request.get("id"), "Организация");
            JsonArray favorites = request.city().getAsJsonArray("favorites");
            for (JsonObject favorite : objects(favorites)) {
                if (str(favorite, "user_id").equals(str(user, "id")) && str(favorite, "item_id").equals(str(organisation, "id"))) {
                    return new JsonPrimitive("OK");
                }
            }
            JsonObject favorite = new JsonObject();
            favorite.addProperty("id", newId());
            favorite.add("user_id", user.get("id"));
            favorite.add("item_id", organisation.get("id"));
            favorites.add(favorite);
            return new JsonPrimitive("OK");
        });
        routes.put("Favorites.delete", request -> {
            JsonObject user = request.needUser();
            JsonArray favorites = request.city().getAsJsonArray("favorites");
            JsonObject favorite = null;
            for (JsonObject mine : objects(favorites)) {
                if (str(mine, "user_id").equals(str(user, "id"))
                        && str(mine, "id").equals(request.get("id"))) {
                    favorite = mine;
                }
            }
            if (favorite == null) {
                throw new Failure(404, "Нет в избранном");
            }
            favorites.remove(favorite);
            return new JsonPrimitive("OK");
        });

        // help and advertising: their texts, and the forms kept for received()
        routes.put("Help.getInfo", request -> data.get("help"));
        routes.put("Help.send", request -> {
            keep("help", request);
            return new JsonPrimitive("OK");
        });
        routes.put("Commercial.getInfo", request -> data.get("commercial"));
        routes.put("Commercial.send", request -> {
            keep("add", request);
            JsonArray response = new JsonArray();
            response.add("ok");
            return response;
        });

        routes.put("Search.getList", this::search);

        userRoutes();
    }

    private void keep(String kind, Request request) {
        Map<String, String> form = new LinkedHashMap<>(request.params);
        if (request.cityIndex != null) {
            form.put("city", request.cityIndex);
        }
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(form);
    }

    // ------------------------------------------------------------------ cities

    /** All cities, or with a request the ones within its radius (km) of its point, nearest first. */
    private JsonElement cities(Request near) {
        List<JsonObject> cities = new ArrayList<>();
        for (JsonObject city : objects(data.getAsJsonArray("cities"))) {
            JsonObject view = copy(city, "latitude", "longitude");
            if (near != null) {
                double distance = distance(Double.parseDouble(near.get("latitude", "0")), Double.parseDouble(near.get("longitude", "0")),
                        city.get("latitude").getAsDouble(), city.get("longitude").getAsDouble());
                if (distance > Double.parseDouble(near.get("radius", "0"))) {
                    continue;
                }
                view.addProperty("distance", Math.round(distance));
            }
            cities.add(view);
        }
        if (near != null) {
            cities.sort((a, b) -> Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong()));
        }
        return array(cities);
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ lists and details

    private static List<JsonObject> newestFirst(List<JsonObject> items) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> String.valueOf(str(b, "created_at") != null ? str(b, "created_at") : str(b, "date"))
                .compareTo(String.valueOf(str(a, "created_at") != null ? str(a, "created_at") : str(a, "date"))));
        return sorted;
    }

    private static List<JsonObject> inCategory(List<JsonObject> items, String categoryId) {
        if (categoryId == null || categoryId.isEmpty()) {
            return items;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items) {
            if (categoryId.equals(str(item, "category_id"))) {
                list.add(item);
            }
        }
        return list;
    }

    private static JsonObject link(int total, int count, int page, int perPage) {
        JsonObject link = new JsonObject();
        link.addProperty("total", total);
        link.addProperty("per_page", perPage);
        link.addProperty("count", count);
        link.addProperty("total_pages", totalPages(total, perPage));
        link.addProperty("current_page", Math.max(page, 1));
        return link;
    }

    /** News of a category (all news without one), newest first; the top ones on page 1. */
    private JsonElement newsList(Request request) {
        List<JsonObject> news = newestFirst(inCategory(objects(request.city().getAsJsonArray("news")), request.get("category_id")));
        int page = request.getInt("page", 1);
        List<JsonObject> top = new ArrayList<>();
        if (page <= 1) {
            for (JsonObject item : news) {
                if (item.has("top") && item.get("top").getAsBoolean()) {
                    top.add(newsView(item));
                }
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : page(news, page, perPage())) {
            list.add(newsView(item));
        }
        JsonObject response = new JsonObject();
        response.add("link", link(news.size(), list.size(), page, perPage()));
        response.add("top", array(top));
        response.add("list", array(list));
        return response;
    }

    private static JsonObject newsView(JsonObject news) {
        JsonObject view = new JsonObject();
        view.addProperty("id", str(news, "id"));
        view.add("title", news.get("title"));
        view.add("image", news.get("image"));
        view.add("date", news.get("date"));
        return view;
    }

    /** One news item with its comments, their users, and the ids of the news around it. */
    private JsonElement newsDetails(Request request, JsonObject news) {
        List<JsonObject> all = newestFirst(objects(request.city().getAsJsonArray("news")));
        int index = all.indexOf(news);
        JsonObject response = new JsonObject();
        response.add("item", copy(news, "comments", "top", "category_id"));
        List<JsonObject> comments = objects(news.getAsJsonArray("comments"));
        response.add("comments", array(comments));
        response.add("users", users(authors(comments)));
        response.add("next", index + 1 < all.size() ? all.get(index + 1).get("id") : JsonNull.INSTANCE);
        response.add("prev", index > 0 ? all.get(index - 1).get("id") : JsonNull.INSTANCE);
        return response;
    }

    /**
     * Posters or offers of a category (all without one), newest first, with the categories; pages
     * of "poster_per_page", long enough for the lists' banner after the 4th or 5th row.
     */
    private JsonElement posterList(Request request, String section, String categories) {
        List<JsonObject> items = newestFirst(inCategory(objects(request.city().getAsJsonArray(section)), request.get("category_id")));
        int page = request.getInt("page", 1);
        int perPage = data.get("poster_per_page").getAsInt();
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject item : page(items, page, perPage)) {
            data.add(posterView(request, item));
        }
        JsonObject response = new JsonObject();
        response.add("data", array(data));
        response.addProperty("total_pages", totalPages(items.size(), perPage));
        response.add("category", request.city().get(categories));
        return response;
    }

    private JsonElement posterItem(Request request, String section, String what) {
        JsonObject response = new JsonObject();
        response.add("item", posterView(request, item(request.city().getAsJsonArray(section), request.get("id"), what)));
        return response;
    }

    /** A poster or offer, with its organisation (id, name, image) when it has one. */
    private static JsonObject posterView(Request request, JsonObject item) {
        JsonObject view = copy(item, "category_id", "created_at", "organisation_id");
        view.addProperty("id", str(item, "id"));
        JsonObject organisation = findBy(request.city().getAsJsonArray("organisations"), "id", str(item, "organisation_id"));
        if (organisation != null) {
            JsonObject bean = new JsonObject();
            bean.add("id", organisation.get("id"));
            bean.add("name", organisation.get("name"));
            bean.add("image", organisation.get("image"));
            view.add("organisation", bean);
        }
        return view;
    }

    /** A forum post or classified ad as lists show it: without comments, with their count. */
    private static JsonObject post(JsonObject post) {
        JsonObject view = copy(post, "comments");
        view.addProperty("id", str(post, "id"));
        view.addProperty("user_id", str(post, "user_id"));
        view.addProperty("comments_count", post.has("comments") ? post.getAsJsonArray("comments").size() : 0);
        return view;
    }

    /** A forum post or classified ad with its comments and the users of both. */
    private JsonElement postDetails(JsonObject post) {
        List<JsonObject> comments = objects(post.getAsJsonArray("comments"));
        Set<String> ids = authors(Collections.singletonList(post));
        ids.addAll(authors(comments));
        JsonObject response = new JsonObject();
        response.add("item", post(post));
        response.add("comments", array(comments));
        response.add("users", users(ids));
        return response;
    }

    /** A new forum post or ad by the signed-in user, from its "text" and "image" parts. */
    private JsonObject newPost(Request request) {
        JsonObject user = request.needUser();
        String text = request.get("text", "");
        Upload photo = request.files.get("image");
        if (text.isEmpty() && photo == null) {
            throw new Failure(400, "Пустое сообщение");
        }
        JsonObject post = new JsonObject();
        post.addProperty("id", newId());
        post.add("user_id", user.get("id"));
        post.addProperty("text", text);
        post.addProperty("image", store(photo));
        post.addProperty("created_at", now());
        post.addProperty("updated_at", now());
        post.add("comments", new JsonArray());
        return post;
    }

    /**
     * A page of a category tree: with no category id the root categories and no items; with one,
     * the category, its subcategories and a page of its items (organisations or ads); perPage 0
     * gives them all on one page.
     */
    private JsonElement categoryPage(Request request, String categoriesKey, String itemsKey, String categoryId, int page, int perPage) {
        JsonObject city = request.city();
        List<JsonObject> categories = objects(city.getAsJsonArray(categoriesKey));
        List<JsonObject> items = objects(city.getAsJsonArray(itemsKey));
        JsonObject response = new JsonObject();
        JsonObject category = null;
        if (!categoryId.isEmpty()) {
            category = findBy(city.getAsJsonArray(categoriesKey), "id", categoryId);
            if (category == null) {
                throw new Failure(404, "Рубрика не найдена");
            }
            response.add("this_category", copy(category, "advertising"));
            if (category.has("advertising")) {
                response.add("advertising", category.get("advertising"));
            }
        }
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject child : categories) {
            if (categoryId.isEmpty() ? str(child, "parent_id") == null : categoryId.equals(str(child, "parent_id"))) {
                JsonObject view = copy(child, "advertising");
                int count = 0;
                for (JsonObject item : items) {
                    if (str(child, "id").equals(str(item, "category_id"))) {
                        count++;
                    }
                }
                int childCount = 0;
                for (JsonObject other : categories) {
                    if (str(child, "id").equals(str(other, "parent_id"))) {
                        childCount++;
                    }
                }
                view.addProperty("organizations_count", count);
                view.addProperty("category_children_count", childCount);
                children.add(view);
            }
        }
        List<JsonObject> inside = category == null ? new ArrayList<>() : newestFirst(inCategory(items, categoryId));
        if (perPage <= 0) {
            perPage = Math.max(1, inside.size());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : page(inside, page, perPage)) {
            list.add(post(item));
        }
        response.add("category_list", array(children));
        response.add("item_list", array(list));
        response.add("link", link(inside.size(), list.size(), page, perPage));
        response.add("users", users(authors(list)));
        return response;
    }

    /** An organisation with its reviews (comments) and their users. */
    private JsonElement organisationDetails(JsonObject organisation) {
        List<JsonObject> comments = objects(organisation.getAsJsonArray("comments"));
        JsonObject response = new JsonObject();
        response.add("item", copy(organisation, "comments", "category_id"));
        response.add("comments", array(comments));
        response.add("users", users(authors(comments)));
        return response;
    }

    private JsonElement favorites(Request request) {
        JsonObject user = request.needUser();
        JsonObject city = request.city();
        JsonArray response = new JsonArray();
        for (JsonObject favorite : objects(city.getAsJsonArray("favorites"))) {
            if (str(favorite, "user_id").equals(str(user, "id"))) {
                JsonObject organisation = findBy(city.getAsJsonArray("organisations"), "id", str(favorite, "item_id"));
                JsonObject view = copy(favorite, "user_id");
                view.add("item", post(organisation));
                response.add(view);
            }
        }
        return response;
    }

    /** Items whose title/name or description/text holds the query, by model ("All" = every one). */
    private JsonElement search(Request request) {
        String query = request.get("query", "").trim();
        String model = request.get("model", "All");
        JsonObject city = request.city();
        String[][] sections = {
                {"News", "news", "title", "text"},
                {"Poster", "posters", "name", "description"},
                {"Shares", "offers", "name", "description"},
                {"Organizations", "organisations", "name", "description"},
        };
        JsonArray response = new JsonArray();
        if (query.isEmpty()) {
            return response;
        }
        for (String[] section : sections) {
            if (!"All".equals(model) && !section[0].equals(model)) {
                continue;
            }
            for (JsonObject item : objects(city.getAsJsonArray(section[1]))) {
                if (contains(str(item, section[2]), query) || contains(str(item, section[3]), query)) {
                    JsonObject found = new JsonObject();
                    found.add("id", item.get("id"));
                    found.add("title", item.get(section[2]));
                    found.addProperty("description", str(item, section[3]));
                    found.addProperty("type", section[0]);
                    response.add(found);
                }
            }
        }
        return response;
    }

    // ------------------------------------------------------------------ users

    private void userRoutes() {
        routes.put("User.emailRegistration", request -> {
            String email = request.get("email", "").trim();
            String pass = request.get("pass", "");
            if (email.isEmpty() || pass.isEmpty()) {
                throw new Failure(200, "Укажите e-mail и пароль");
            }
            if (userByEmail(email) != null) {
                throw new Failure(200, "Пользователь с таким e-mail уже зарегистрирован");
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", newId());
            user.addProperty("email", email);
            user.addProperty("pass", pass);
            user.addProperty("name", request.get("name", ""));
            user.addProperty("f_name", request.get("f_name", ""));
            // a photo comes as a file part of a multipart form; a url-encoded form has none
            user.addProperty("photo_250", store(request.files.get("photo_250")));
            data.getAsJsonArray("users").add(user);
            return message("OK");
        });
        routes.put("User.passwordReset", request -> {
            JsonObject user = userByEmail(request.get("email", "").trim());
            if (user == null) {
                throw new Failure(200, "Пользователь с таким e-mail не найден");
            }
            keep("reset", request);
            return message("OK");
        });
        routes.put("User.emailLogin", request -> {
            JsonObject user = userByEmail(request.get("email", "").trim());
            if (user == null) {
                throw new Failure(200, "Пользователь с таким e-mail не найден");
            }
            if (!str(user, "pass").equals(request.get("pass"))) {
                throw new Failure(200, "Неверный пароль");
            }
            return loginReply(user);
        });
        routes.put("User.login", request -> {
            JsonObject user = userByEmail(request.get("email", "").trim());
            String network = request.get("method", "");
            if (user == null || !user.has(network) || !str(user, network).equals(request.get("accessToken"))) {
                throw new Failure(200, "Не удалось войти");
            }
            return loginReply(user);
        });
        routes.put("User.vkLogin", request -> socialLogin("vk", request.get("accessToken")));
        routes.put("User.fbLogin", request -> socialLogin("fb", request.get("accessToken")));
        routes.put("User.okLogin", request -> socialLogin("ok", request.get("access_token")));
        routes.put("User.accessToken", request -> {
            JsonObject user = request.user();
            if (user == null) {
                throw new Failure(401, "Сессия недействительна");
            }
            JsonObject response = new JsonObject();
            response.add("id", user.get("id"));
            return response;
        });
        routes.put("Storage.setImages", request -> {
            request.needUser();
            String path = store(request.files.get("photo_250"));
            if (path == null) {
                throw new Failure(400, "Нет файла");
            }
            JsonObject stored = new JsonObject();
            stored.addProperty("path", path);
            stored.addProperty("absolute_path", url + path);
            JsonArray response = new JsonArray();
            response.add(stored);
            return response;
        });
        routes.put("User.update", request -> {
            JsonObject user = request.needUser();
            user.addProperty("name", request.get("name", str(user, "name")));
            user.addProperty("f_name", request.get("f_name", str(user, "f_name")));
            if (request.get("photo_250") != null) {
                user.addProperty("photo_250", request.get("photo_250"));
            }
            return publicUser(user);
        });
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : objects(data.getAsJsonArray("users"))) {
            if (email.equalsIgnoreCase(str(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    /** A new session token for the user. */
    private String session(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsInt());
        return token;
    }

    private JsonElement loginReply(JsonObject user) {
        JsonObject item = publicUser(user);
        item.addProperty("token", session(user));
        JsonObject response = message("OK");
        response.add("item", item);
        return response;
    }

    /** Sign-in by a social network's token: the user that the data gives this token to. */
    private JsonElement socialLogin(String network, String token) {
        JsonObject user = token == null ? null : findBy(data.getAsJsonArray("users"), network, token);
        if (user == null) {
            throw new Failure(400, "Не удалось войти");
        }
        JsonObject response = publicUser(user);
        response.addProperty("token", session(user));
        return response;
    }
}
