// Stand-in for the app's backend server: the "jackend/v1" JSON API of JackendApi, its media storage and the YouTube media source.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Keeps everything in memory and listens on 127.0.0.1. Serves the API under any root path ending
 * in /jackend/v1/, uploaded media under /media/ and the YouTube stand-in files under /youtube/.
 * The caller is the user whose id follows "Bearer " in the Authorization header. Sign-in trusts
 * the token and payments are not checked.
 */
public final class JackendServer implements HttpHandler {

    private static final String API_PATH = "/jackend/v1/";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final long GIGABYTE = 1024L * 1024 * 1024;
    /** Storage every new user starts with; the system property jackend.free_quota (bytes) sets another. */
    private static final long FREE_QUOTA = GIGABYTE;
    /** Store SKUs sell storage in gigabyte units, e.g. "storage_1_unit_purchase". */
    private static final Pattern STORAGE_SKU = Pattern.compile("storage_(\\d+)_units?(_.*)?");
    private static final Pattern VIDEO_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/)([^?&#/]+)");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Map<String, String> MIMETYPES = new HashMap<>();

    static {
        String[] types = {"m4a", "audio/mp4", "mp4", "audio/mp4", "aac", "audio/aac", "mp3", "audio/mpeg",
            "wav", "audio/wav", "ogg", "audio/ogg", "3gp", "audio/3gpp", "amr", "audio/amr", "flac", "audio/flac",
            "webm", "audio/webm", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png"};
        for (int i = 0; i < types.length; i += 2) {
            MIMETYPES.put(types[i], types[i + 1]);
        }
    }

    private static final class User {
        String id, name, email, profileImage;
        long quotaLimit = Long.getLong("jackend.free_quota", FREE_QUOTA);
    }

    /** An upload slot; bytes stay null until the PUT. */
    private static final class Media {
        String owner, mimetype, audioId;
        byte[] bytes;
    }

    private static final class Audio {
        String id, owner, title, mediaName;
        long recordedAt, revision;
        Long millis;
        boolean sharable;
        Double latitude, longitude;
    }

    private static final class Note {
        long id, createdAt;
        String receiver, audioId;
    }

    private static final class Order {
        String id, owner, sku, token;
        boolean consumed;
    }

    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final String baseUrl;
    private final File mediaFolder;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> userIdsByIdentifier = new HashMap<>();
    private final Map<String, Media> media = new HashMap<>();
    private final Map<String, Audio> audios = new HashMap<>();
    /** At most one per receiver and audio, in rising id order. */
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    /** Imported audios by source and video id, e.g. "YOUTUBE:dQw4w9WgXcQ". */
    private final Map<String, String> audioIdsByLink = new HashMap<>();
    private long lastNoteId;

    private JackendServer(HttpServer server, File mediaFolder) {
        this.server = server;
        this.mediaFolder = mediaFolder;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Starts a server on 127.0.0.1 at port (0 picks a free one). mediaFolder holds the YouTube
     * media, one file per video named by its id (e.g. dQw4w9WgXcQ.m4a); null for none.
     */
    public static JackendServer start(int port, File mediaFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        JackendServer backend = new JackendServer(server, mediaFolder);
        server.createContext("/", backend);
        server.start();
        return backend;
    }

    /** The root URL to give the client, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [port [YouTube media folder]]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File folder = args.length > 1 ? new File(args[1]) : null;
        System.out.println("Jackend stand-in at " + start(port, folder).getBaseUrl());
    }

    /** The server's one dispatcher thread runs every exchange, so the state needs no lock. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = null;
        byte[] body = new byte[0];
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] in = readAll(exchange.getRequestBody());
            String[] parts = path.split("/");
            int api = path.indexOf(API_PATH);
            if (api >= 0) {
                // the client sends its JSON gzip-compressed; plain JSON is taken too
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = readAll(new GZIPInputStream(new ByteArrayInputStream(in)));
                }
                String text = new String(in, UTF_8).trim();
                JsonObject out = api(method, path.substring(api + API_PATH.length()),
                    query(exchange.getRequestURI().getRawQuery()),
                    text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject(),
                    exchange.getRequestHeaders().getFirst("Authorization"));
                status = out == null ? 204 : 200;
                type = JSON;
                body = out == null ? body : out.toString().getBytes(UTF_8);
            } else if (parts.length == 3 && parts[1].equals("media") && method.equals("PUT")) {
                upload(parts[2], in);
            } else if (parts.length == 3 && parts[1].equals("media") && method.equals("GET")) {
                Media file = media.get(parts[2]);
                check(file != null && file.bytes != null, 404, "No media: " + parts[2]);
                type = file.mimetype;
                body = file.bytes;
            } else if (parts.length == 3 && parts[1].equals("youtube") && method.equals("GET")) {
                File file = youtubeFile(parts[2].replaceFirst("\\.[^.]*$", ""));
                check(file != null && file.getName().equals(parts[2]), 404, "No media: " + parts[2]);
                type = mimetype(file.getName());
                body = readAll(new FileInputStream(file));
            } else {
                throw new ApiError(404, "Not found: " + method + " " + path);
            }
        } catch (RuntimeException | IOException e) {
            // an ApiError, or a malformed body, JSON, number or date in the request
            status = e instanceof ApiError ? ((ApiError) e).code : 400;
            JsonObject error = new JsonObject();
            error.addProperty("code", status);
            error.addProperty("message", e instanceof ApiError ? e.getMessage() : e.toString());
            JsonObject out = new JsonObject();
            out.add("error", error);
            type = JSON;
            body = out.toString().getBytes(UTF_8);
        }
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JsonObject api(String method, String path, Map<String, String> query, JsonObject in, String authorization) {
        String route = method + " " + path;
        if (route.equals("POST me/signin")) {
            return signIn(in);
        }
        User caller = caller(authorization);
        switch (route) {
            case "POST me": return updateProfile(caller, in);
            case "GET auth/photo_url": return object("photo_url", mediaUrl(prepare(caller, required(query.get("photo_type"), "photo_type"))));
            case "GET me/quota": return quota(caller);
            case "POST audio/prepare":
                String name = prepare(caller, required(string(in, "media_type"), "media_type"));
                JsonObject file = object("media_url", mediaUrl(name));
                file.addProperty("mimetype", media.get(name).mimetype);
                return file;
            case "POST audio": return track(createAudio(caller, in));
            case "POST deleteAudio":
                deleteAudios(caller, in);
                return null;
            case "GET notification": return listNotes(caller, query);
            case "POST notification": return noteJson(notify(audio(in), caller.id));
            case "POST order": return createOrder(caller, in);
            case "POST order/purchase": return purchase(caller, in);
            case "POST order/consume": return consume(caller, in);
            case "POST bot/importMedia": return importMedia(in);
            case "POST bot/importAudio": return importAudio(caller, in);
            case "POST mediasource/collect": return collect(in);
            default:
        }
        // audio/{audio_id} sets the location, audio/{audio_id}/edit the title or sharing
        String[] parts = path.split("/");
        check(method.equals("POST") && parts[0].equals("audio")
            && (parts.length == 2 || parts.length == 3 && parts[2].equals("edit")), 404, "No such method: " + route);
        Audio audio = audios.get(parts[1]);
        check(audio != null, 404, "No such audio: " + parts[1]);
        check(audio.owner.equals(caller.id), 403, "Not your audio: " + audio.id);
        return track(parts.length == 2 ? locate(audio, in) : edit(audio, in));
    }

    /** The user named by the Authorization header. */
    private User caller(String authorization) {
        check(authorization != null && authorization.startsWith("Bearer "), 401, "Sign-in required");
        User user = users.get(authorization.substring("Bearer ".length()).trim());
        check(user != null, 401, "Unknown user");
        return user;
    }

    /** Finds or creates the user for the identifier. */
    private JsonObject signIn(JsonObject in) {
        String identifier = string(in, "identifier");
        check(!isEmpty(identifier) && !isEmpty(string(in, "access_token")), 401, "identifier and access_token are required");
        String userId = userIdsByIdentifier.get(identifier);
        if (userId == null) {
            User user = new User();
            user.id = newId();
            int at = identifier.indexOf('@');
            user.email = at > 0 ? identifier : null;
            user.name = at > 0 ? identifier.substring(0, at) : identifier;
            users.put(user.id, user);
            userIdsByIdentifier.put(identifier, user.id);
            userId = user.id;
        }
        JsonObject out = object("user_id", userId);
        out.add("user", profile(users.get(userId), true));
        return out;
    }

    private JsonObject updateProfile(User caller, JsonObject in) {
        String name = string(in, "name");
        String image = string(in, "profile_image");
        if (name != null) {
            caller.name = name;
        }
        if (image != null && !image.equals(caller.profileImage)) {
            // a replaced photo kept here no longer takes up the user's storage
            String old = mediaName(caller.profileImage);
            if (old != null && media.get(old).owner.equals(caller.id) && media.get(old).audioId == null) {
                media.remove(old);
            }
            caller.profileImage = image;
        }
        return profile(caller, true);
    }

    private JsonObject quota(User user) {
        JsonObject out = object("quota_limit", String.valueOf(user.quotaLimit));
        out.addProperty("quota_usage", String.valueOf(usage(user)));
        return out;
    }

    /** Bytes of every file the user has uploaded. */
    private long usage(User user) {
        long usage = 0;
        for (Media file : media.values()) {
            if (file.owner.equals(user.id) && file.bytes != null) {
                usage += file.bytes.length;
            }
        }
        return usage;
    }

    /** Opens an upload slot for a media type such as "M4A" or "JPG" and returns its name. */
    private String prepare(User owner, String type) {
        String extension = type.toLowerCase(Locale.US);
        check(extension.matches("[a-z0-9]{1,8}"), 400, "Bad media type: " + type);
        Media file = new Media();
        file.owner = owner.id;
        file.mimetype = mimetype(extension);
        String name = newId() + "." + extension;
        media.put(name, file);
        return name;
    }

    /** Fills an upload slot once. Like a storage bucket it takes the bytes whatever the quota: the app checks the quota first. */
    private void upload(String name, byte[] bytes) {
        Media file = media.get(name);
        check(file != null, 404, "No upload slot: " + name);
        check(file.bytes == null, 409, "Already uploaded: " + name);
        file.bytes = bytes;
    }

    /** Makes an audio of a Recording whose media_url is a file the owner uploaded here. */
    private Audio createAudio(User owner, JsonObject recording) {
        String name = mediaName(required(string(recording, "media_url"), "media_url"));
        Media file = name == null ? null : media.get(name);
        check(file != null && file.owner.equals(owner.id) && file.bytes != null, 400, "media_url is no file this user uploaded");
        check(file.audioId == null, 409, "media_url belongs to audio " + file.audioId);
        Audio audio = new Audio();
        audio.id = newId();
        audio.owner = owner.id;
        audio.mediaName = name;
        audio.title = string(recording, "title");
        String recordedAt = string(recording, "recorded_at");
        audio.recordedAt = recordedAt == null ? System.currentTimeMillis() : OffsetDateTime.parse(recordedAt).toInstant().toEpochMilli();
        audio.millis = number(recording, "duration_in_millis");
        file.audioId = audio.id;
        audios.put(audio.id, audio);
        touch(audio);
        return audio;
    }

    private Audio locate(Audio audio, JsonObject point) {
        JsonElement latitude = point.get("latitude");
        JsonElement longitude = point.get("longitude");
        check(latitude != null && longitude != null && Math.abs(latitude.getAsDouble()) <= 90
            && Math.abs(longitude.getAsDouble()) <= 180, 400, "latitude and longitude are required");
        audio.latitude = latitude.getAsDouble();
        audio.longitude = longitude.getAsDouble();
        audio.revision++;
        touch(audio);
        return audio;
    }

    private Audio edit(Audio audio, JsonObject settings) {
        if (string(settings, "title") != null) {
            audio.title = string(settings, "title");
        }
        if (string(settings, "is_sharable") != null) {
            audio.sharable = settings.get("is_sharable").getAsBoolean();
        }
        touch(audio);
        return audio;
    }

    /** Ids already gone are skipped, so a repeated delete succeeds; another user's audio fails all. */
    private void deleteAudios(User caller, JsonObject in) {
        JsonElement ids = in.get("audio_ids");
        check(ids != null && ids.isJsonArray(), 400, "audio_ids is required");
        List<Audio> doomed = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            Audio audio = audios.get(id.getAsString());
            if (audio != null) {
                check(audio.owner.equals(caller.id), 403, "Not your audio: " + audio.id);
                doomed.add(audio);
            }
        }
        for (Audio audio : doomed) {
            audios.remove(audio.id);
            media.remove(audio.mediaName);
            audioIdsByLink.values().removeAll(Collections.singleton(audio.id));
            dropNotes(audio.id, null);
        }
    }

    /** A new or changed audio: everyone who opened it and its owner get a fresh notification. */
    private Note touch(Audio audio) {
        Set<String> others = new LinkedHashSet<>();
        for (Note note : notes) {
            if (note.audioId.equals(audio.id) && !note.receiver.equals(audio.owner)) {
                others.add(note.receiver);
            }
        }
        for (String receiver : others) {
            notify(audio, receiver);
        }
        return notify(audio, audio.owner);
    }

    /** Drops the audio's notifications for the receiver, or for everyone when receiver is null. */
    private void dropNotes(String audioId, String receiver) {
        for (Iterator<Note> it = notes.iterator(); it.hasNext(); ) {
            Note note = it.next();
            if (note.audioId.equals(audioId) && (receiver == null || note.receiver.equals(receiver))) {
                it.remove();
            }
        }
    }

    /** Replaces the receiver's notification for the audio with a newer one. */
    private Note notify(Audio audio, String receiver) {
        dropNotes(audio.id, receiver);
        Note note = new Note();
        note.id = ++lastNoteId;
        note.createdAt = System.currentTimeMillis();
        note.receiver = receiver;
        note.audioId = audio.id;
        notes.add(note);
        return note;
    }

    /** The caller's notifications newer than since_id; sender "me" or "other" filters by owner. */
    private JsonObject listNotes(User caller, Map<String, String> query) {
        long since = query.containsKey("since_id") ? Long.parseLong(query.get("since_id")) : 0;
        String sender = query.get("sender");
        check(sender == null || sender.equals("me") || sender.equals("other"), 400, "Bad sender: " + sender);
        JsonArray list = new JsonArray();
        for (Note note : notes) {
            boolean mine = audios.get(note.audioId).owner.equals(caller.id);
            if (note.receiver.equals(caller.id) && note.id > since && (sender == null || mine == sender.equals("me"))) {
                list.add(noteJson(note));
            }
        }
        JsonObject out = new JsonObject();
        out.add("notifications", list);
        return out;
    }

    /** The audio named by audio_id; opening a shared link puts it in the caller's notifications. */
    private Audio audio(JsonObject in) {
        Audio audio = audios.get(required(string(in, "audio_id"), "audio_id"));
        check(audio != null, 404, "No such audio");
        return audio;
    }

    private JsonObject createOrder(User caller, JsonObject in) {
        String sku = required(string(in, "playstore_sku"), "playstore_sku");
        check(STORAGE_SKU.matcher(sku).matches(), 400, "Unknown sku: " + sku);
        Order order = new Order();
        order.id = "order-" + newId();
        order.owner = caller.id;
        order.sku = sku;
        orders.put(order.id, order);
        return object("order_id", order.id);
    }

    private Order order(User caller, JsonObject in) {
        Order order = orders.get(required(string(in, "order_id"), "order_id"));
        check(order != null && order.owner.equals(caller.id), 404, "No such order");
        return order;
    }

    private JsonObject purchase(User caller, JsonObject in) {
        Order order = order(caller, in);
        String token = required(string(in, "playstore_token"), "playstore_token");
        check(order.token == null || order.token.equals(token), 409, "Order already purchased");
        order.token = token;
        return object("order_id", order.id);
    }

    /** Raises the quota by the SKU's units once; consuming again only reports the quota. */
    private JsonObject consume(User caller, JsonObject in) {
        Order order = order(caller, in);
        check(order.token != null, 400, "Order not purchased");
        if (!order.consumed) {
            Matcher sku = STORAGE_SKU.matcher(order.sku);
            sku.matches();
            caller.quotaLimit += Long.parseLong(sku.group(1)) * GIGABYTE;
            order.consumed = true;
        }
        JsonObject out = object("order_id", order.id);
        out.add("quota_message", quota(caller));
        return out;
    }

    /** The key of a source link: the source and the video id (v= parameter, youtu.be/ path or a bare id). */
    private static String link(JsonObject in) {
        String source = required(string(in, "source"), "source");
        String url = required(string(in, "url"), "url");
        Matcher matcher = VIDEO_ID.matcher(url);
        return source.toUpperCase(Locale.US) + ":" + (matcher.find() ? matcher.group(1) : url.trim());
    }

    /** The audio already imported from the link, or an empty answer. */
    private JsonObject importMedia(JsonObject in) {
        String audioId = audioIdsByLink.get(link(in));
        JsonObject out = new JsonObject();
        if (audioId != null) {
            out.addProperty("audio_id", audioId);
            put(out, "title", audios.get(audioId).title);
        }
        return out;
    }

    private JsonObject importAudio(User caller, JsonObject in) {
        String link = link(in);
        JsonElement recording = in.get("audio_create");
        check(recording != null && recording.isJsonObject(), 400, "audio_create is required");
        Audio audio = createAudio(caller, recording.getAsJsonObject());
        audioIdsByLink.put(link, audio.id);
        JsonObject out = new JsonObject();
        out.add("notification", noteJson(touch(audio)));
        out.addProperty("url", string(in, "url"));
        return out;
    }

    /** YouTube can't be reached: the video's title and media come from the media folder. */
    private JsonObject collect(JsonObject in) {
        String link = link(in);
        check(link.startsWith("YOUTUBE:"), 400, "Unsupported source: " + string(in, "source"));
        String videoId = link.substring("YOUTUBE:".length());
        File file = youtubeFile(videoId);
        check(file != null, 404, "No media for video " + videoId);
        JsonObject out = object("title", videoId);
        out.addProperty("content_url", baseUrl + "/youtube/" + file.getName());
        return out;
    }

    private File youtubeFile(String videoId) {
        File[] files = mediaFolder == null ? null : mediaFolder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile() && file.getName().replaceFirst("\\.[^.]*$", "").equals(videoId)) {
                return file;
            }
        }
        return null;
    }

    private JsonObject profile(User user, boolean full) {
        JsonObject out = object("user_id", user.id);
        put(out, "name", user.name);
        put(out, "profile_image", user.profileImage);
        if (full) {
            put(out, "email", user.email);
            out.addProperty("quota_limit", String.valueOf(user.quotaLimit));
            out.addProperty("quota_usage", String.valueOf(usage(user)));
        }
        return out;
    }

    private JsonObject track(Audio audio) {
        JsonObject out = object("audio_id", audio.id);
        out.add("author", profile(users.get(audio.owner), false));
        out.addProperty("media_url", mediaUrl(audio.mediaName));
        out.addProperty("public_url", "https://clipshare.example/share/" + audio.id);
        put(out, "title", audio.title);
        out.addProperty("recorded_at", date(audio.recordedAt));
        put(out, "duration_in_millis", audio.millis == null ? null : String.valueOf(audio.millis));
        out.addProperty("is_sharable", audio.sharable);
        if (audio.latitude != null) {
            JsonObject meta = new JsonObject();
            meta.addProperty("latitude", audio.latitude);
            meta.addProperty("longitude", audio.longitude);
            meta.addProperty("revision", String.valueOf(audio.revision));
            out.add("meta", meta);
        }
        return out;
    }

    private JsonObject noteJson(Note note) {
        Audio audio = audios.get(note.audioId);
        JsonObject out = object("id", String.valueOf(note.id));
        out.addProperty("created_at", date(note.createdAt));
        out.add("sender", profile(users.get(audio.owner), false));
        out.add("object", track(audio));
        return out;
    }

    private String mediaUrl(String name) {
        return baseUrl + "/media/" + name;
    }

    /** The name of the stored media a URL points at, or null. */
    private String mediaName(String url) {
        int at = url == null ? -1 : url.indexOf("/media/");
        String name = at < 0 ? null : url.substring(at + "/media/".length()).split("[?#]")[0];
        return name != null && media.containsKey(name) ? name : null;
    }

    private String newId() {
        return String.format("%016x", random.nextLong());
    }

    private static String mimetype(String name) {
        String type = MIMETYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        return type == null ? "application/octet-stream" : type;
    }

    /** RFC 3339 in UTC. */
    private static String date(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }

    private static JsonObject object(String key, String value) {
        JsonObject out = new JsonObject();
        out.addProperty(key, value);
        return out;
    }

    private static void put(JsonObject out, String key, String value) {
        if (value != null) {
            out.addProperty(key, value);
        }
    }

    private static String string(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A Long, whether sent as a JSON number or as a string (@JsonString). */
    private static Long number(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsLong();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String required(String value, String name) {
        check(!isEmpty(value), 400, name + " is required");
        return value;
    }

    private static void check(boolean ok, int code, String message) {
        if (!ok) {
            throw new ApiError(code, message);
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
