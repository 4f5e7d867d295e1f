// Stand-in for the app's backend server and its text-message gateway: answers every call of the
// app's ApiInterface (form POSTs with the app's api_key) over HTTP on loopback, from seed.json and
// what it keeps in memory. The one-time codes it would send by text message are printed on the console.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {

    private static final String API_KEY = "entrance_jp_app";
    private static final int PAGE_SIZE = 20;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // Shapes of seed.json; field names are the file's keys.
    static class Seed {
        List<Item> institutes, subjects, chapters, standards;
        List<User> users;
        User new_user;
        List<Audio> audios;
        List<Capsule> capsules;
        List<Video> videos;
        List<Poll> polls;
    }

    static class Item {
        int id;
        String name;
    }

    static class User {
        int id, institute_id, payment_status, ad_status;
        String phone, name, y_key, user_image;
        Integer expires_in_days;
        transient LocalDate expiry;
        transient String token;
    }

    static class Audio {
        int id, sub_id, chapter_id, standard_id, days_ago;
        String thumbnail, audio, heading, description, time;
    }

    static class Video {
        int id, institute_id, sub_id, type, days_ago;
        String thumbnail, video_url, heading, description, time, end_time;
    }

    static class Capsule {
        int capsules_id, sub_id, chapter_id, standard_id;
        String heading, description, file_name;
    }

    static class Poll {
        int video_id, duration_seconds;
        String exam_id, question_num, answer;
        List<String> options;
    }

    static class Answer {
        final User user;
        final boolean right;
        final int seconds;

        Answer(User user, boolean right, int seconds) {
            this.user = user;
            this.right = right;
            this.seconds = seconds;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Seed seed;
    private final HttpServer server;

    private final Map<String, String> tokens = new HashMap<>();        // phone -> token issued
    private final Map<String, String> pendingCodes = new HashMap<>();  // phone -> code not yet used
    private final Map<String, String> outbox = new HashMap<>();        // phone -> last code sent
    private final Set<String> bookmarks = new HashSet<>();             // "user:type:con_id"
    private final List<String> reports = new ArrayList<>();            // "user:type:con_id:text"
    private final Map<String, Integer> viewStatuses = new HashMap<>(); // "video:user" -> status
    private final Map<Integer, LocalDateTime> pollStarts = new HashMap<>();       // video id -> start
    private final Map<String, Map<Integer, Answer>> answers = new HashMap<>();    // exam id -> user id -> answer

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        LocalDate today = LocalDate.now();
        for (User user : seed.users) {
            if (user.expires_in_days != null)
                user.expiry = today.plusDays(user.expires_in_days);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend listening at " + backend.baseUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String lastCodeSentTo(String phone) {
        return outbox.get(phone);
    }

    /** Makes the user with this phone paid, expiring that many days from today; only a test calls it. */
    public synchronized void subscribe(String phone, int days) {
        User user = userByPhone(phone);
        user.payment_status = 1;
        user.expiry = LocalDate.now().plusDays(days);
    }

    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized Integer viewStatus(int videoId, int userId) {
        return viewStatuses.get(videoId + ":" + userId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer = null;
        try {
            Map<String, String> form = readForm(exchange);
            if (!API_KEY.equals(form.get("api_key"))) {
                code = 401;
            } else {
                answer = answer(exchange.getRequestURI().getPath().substring(1), form);
                if (answer == null)
                    code = 404;
            }
        } catch (NumberFormatException e) {
            code = 400;
        }
        byte[] body = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    // The JSON answer for a path, or null for an unknown path.
    private Map<String, Object> answer(String path, Map<String, String> form) {
        switch (path) {
            case "generate_token": return generateToken(text(form, "phone"));
            case "login": return login(text(form, "phone"), text(form, "token"));
            case "check_otp": return checkOtp(text(form, "phone"), text(form, "token"), text(form, "otp"));
            case "details": return details(number(form, "user_id"), text(form, "institute_code"));
            case "audios":
                return audios(number(form, "sub_id"), number(form, "chapter_id"), number(form, "standard_id"),
                        number(form, "user_id"), false);
            case "today_audios":
                return audios(number(form, "sub_id"), number(form, "chapter_id"), number(form, "standard_id"),
                        number(form, "user_id"), true);
            case "capsules":
                return capsules(number(form, "sub_id"), number(form, "chapter_id"), number(form, "standard_id"),
                        number(form, "user_id"), number(form, "page"));
            case "bookmark": return bookmark(number(form, "user_id"), number(form, "type"), text(form, "con_id"));
            case "report":
                return report(number(form, "user_id"), number(form, "type"), number(form, "con_id"),
                        text(form, "report"));
            case "video_view_status":
                viewStatuses.put(number(form, "video_id") + ":" + number(form, "user_id"), number(form, "view_status"));
                return result(true);
            case "live_class": return liveClass(number(form, "institute_id"));
            case "poll": return poll(number(form, "video_id"));
            case "submit_poll":
                return submitPoll(text(form, "exam_id"), number(form, "user_id"), text(form, "option"),
                        number(form, "seconds"));
            case "poll_rank_list": return rankList(number(form, "user_id"), text(form, "exam_id"));
            default: return null;
        }
    }

    private Map<String, Object> generateToken(String phone) {
        if (phone.isEmpty())
            return result(false);
        String token = tokens.get(phone);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(phone, token);
        }
        Map<String, Object> out = result(true);
        out.put("token", token);
        return out;
    }

    private Map<String, Object> login(String phone, String token) {
        if (token.isEmpty() || !token.equals(tokens.get(phone)))
            return message(false, "Invalid token");
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(phone, code);
        outbox.put(phone, code);
        System.out.println("SMS to " + phone + ": your code is " + code);
        return message(true, "Otp Sent");
    }

    private Map<String, Object> checkOtp(String phone, String token, String otp) {
        if (token.isEmpty() || !token.equals(tokens.get(phone)) || otp.isEmpty() || !otp.equals(pendingCodes.get(phone)))
            return message(false, "Invalid OTP");
        pendingCodes.remove(phone);
        User user = userByPhone(phone);
        if (user == null) {
            user = gson.fromJson(gson.toJson(seed.new_user), User.class);
            user.id = seed.users.stream().mapToInt(u -> u.id).max().orElse(0) + 1;
            user.phone = phone;
            user.institute_id = -1;
            seed.users.add(user);
        }
        user.token = UUID.randomUUID().toString();
        return userAnswer(user, "Login Successful");
    }

    private Map<String, Object> details(int userId, String instituteCode) {
        User user = user(userId);
        if (user == null)
            return message(false, "Unknown user");
        for (Item institute : seed.institutes) {
            if (String.valueOf(institute.id).equals(instituteCode)) {
                user.institute_id = institute.id;
                return userAnswer(user, "Institute joined");
            }
        }
        return message(false, "Invalid institute code");
    }

    private Map<String, Object> audios(int subId, int chapterId, int standardId, int userId, boolean today) {
        Map<String, Object> out = result(true);
        if (!known(seed.subjects, subId) || !known(seed.chapters, chapterId)) {
            out.put("videosResults", null);
            return out;
        }
        List<Audio> matching = new ArrayList<>();
        for (Audio audio : seed.audios) {
            if (matches(subId, chapterId, standardId, audio.sub_id, audio.chapter_id, audio.standard_id)
                    && (!today || audio.days_ago == 0))
                matching.add(audio);
        }
        matching.sort(Comparator.comparing(this::timeStamp).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Audio audio : matching) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", audio.id);
            row.put("sub_id", audio.sub_id);
            row.put("thumbnail", audio.thumbnail);
            row.put("audio", audio.audio);
            row.put("heading", audio.heading);
            row.put("description", audio.description);
            row.put("timeStamp", timeStamp(audio));
            row.put("bookmark_status", bookmarkStatus(userId, 5, String.valueOf(audio.id)));
            rows.add(row);
        }
        out.put("videosResults", rows);
        return out;
    }

    private Map<String, Object> capsules(int subId, int chapterId, int standardId, int userId, int page) {
        Map<String, Object> out = result(true);
        if (!known(seed.subjects, subId) || !known(seed.chapters, chapterId)) {
            out.put("capsuleResults", null);
            return out;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        int index = 0;
        for (Capsule capsule : seed.capsules) {
            if (!matches(subId, chapterId, standardId, capsule.sub_id, capsule.chapter_id, capsule.standard_id))
                continue;
            if (index / PAGE_SIZE == page) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("capsules_id", capsule.capsules_id);
                row.put("heading", capsule.heading);
                row.put("description", capsule.description);
                row.put("file_name", capsule.file_name);
                row.put("sub_name", name(seed.subjects, capsule.sub_id));
                row.put("bookmark_status", bookmarkStatus(userId, 3, String.valueOf(capsule.capsules_id)));
                rows.add(row);
            }
            index++;
        }
        out.put("capsuleResults", rows);
        return out;
    }

    private Map<String, Object> bookmark(int userId, int type, String conId) {
        if (user(userId) == null)
            return result(false);
        String key = userId + ":" + type + ":" + conId;
        if (!bookmarks.remove(key))
            bookmarks.add(key);
        Map<String, Object> out = result(true);
        out.put("bookmark_status", bookmarkStatus(userId, type, conId));
        return out;
    }

    private Map<String, Object> report(int userId, int type, int conId, String text) {
        if (text.trim().isEmpty())
            return message(false, "Please write the problem");
        reports.add(userId + ":" + type + ":" + conId + ":" + text);
        return message(true, "Reported");
    }

    // The institute's video classes; no screen bookmarks a video, so none carries a bookmark status.
    private Map<String, Object> liveClass(int instituteId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Video video : seed.videos) {
            if (video.institute_id != instituteId)
                continue;
            String day = LocalDate.now().minusDays(video.days_ago).format(DAY) + " ";
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", video.id);
            row.put("sub_id", video.sub_id);
            row.put("thumbnail", video.thumbnail);
            row.put("video_url", video.video_url);
            row.put("heading", video.heading);
            row.put("description", video.description);
            row.put("upload_time", day + video.time);
            row.put("end_time", day + video.end_time);
            row.put("type", video.type);
            rows.add(row);
        }
        Map<String, Object> out = result(true);
        out.put("videosResults", rows);
        return out;
    }

    private Map<String, Object> poll(int videoId) {
        Map<String, Object> out = result(true);
        Poll poll = null;
        for (Poll p : seed.polls) {
            if (p.video_id == videoId)
                poll = p;
        }
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        LocalDateTime start = poll == null ? null : pollStarts.computeIfAbsent(videoId, id -> now);
        if (poll == null || now.isAfter(start.plusSeconds(poll.duration_seconds))) {
            out.put("options", null);
            return out;
        }
        out.put("examId", poll.exam_id);
        out.put("questionNum", poll.question_num);
        out.put("options", poll.options);
        out.put("answer", poll.answer);
        out.put("startTime", start.format(TIME));
        out.put("endTime", start.plusSeconds(poll.duration_seconds).format(TIME));
        return out;
    }

    private Map<String, Object> submitPoll(String examId, int userId, String option, int seconds) {
        Poll poll = pollByExam(examId);
        User user = user(userId);
        if (poll == null || user == null)
            return message(false, "Unknown exam or user");
        answers.computeIfAbsent(examId, id -> new LinkedHashMap<>())
                .putIfAbsent(userId, new Answer(user, poll.answer.equals(option), seconds));
        return message(true, "Answer submitted");
    }

    private Map<String, Object> rankList(int userId, String examId) {
        Map<Integer, Answer> examAnswers = answers.get(examId);
        if (pollByExam(examId) == null || examAnswers == null || !examAnswers.containsKey(userId))
            return result(false);
        List<Answer> ranked = new ArrayList<>(examAnswers.values());
        ranked.sort(Comparator.comparing((Answer a) -> !a.right).thenComparingInt(a -> a.seconds));
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> own = null;
        for (Answer a : ranked) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rank", rows.size() + 1);
            row.put("name", a.user.name);
            row.put("image", a.user.user_image);
            rows.add(row);
            if (a.user.id == userId)
                own = row;
        }
        Map<String, Object> out = result(true);
        out.put("rank", own);
        out.put("ranklistModels", rows);
        return out;
    }

    private Map<String, Object> userAnswer(User user, String message) {
        Map<String, Object> out = message(true, message);
        out.put("user_id", user.id);
        out.put("institute_id", user.institute_id);
        out.put("token", user.token);
        out.put("y_key", user.y_key);
        out.put("payment_status", user.payment_status);
        out.put("ad_status", user.ad_status);
        out.put("user_image", user.user_image);
        out.put("expiry_date", user.expiry == null ? null : user.expiry.format(DAY));
        return out;
    }

    private String timeStamp(Audio audio) {
        return LocalDate.now().minusDays(audio.days_ago).format(DAY) + " " + audio.time;
    }

    private int bookmarkStatus(int userId, int type, String conId) {
        return bookmarks.contains(userId + ":" + type + ":" + conId) ? 1 : 0;
    }

    private static boolean matches(int subId, int chapterId, int standardId, int rowSub, int rowChapter, int rowStandard) {
        return (subId == 0 || subId == rowSub) && (chapterId == 0 || chapterId == rowChapter)
                && (standardId == 0 || standardId == rowStandard);
    }

    // An id of 0 stands for any, so it is always known.
    private static boolean known(List<Item> items, int id) {
        return id == 0 || name(items, id) != null;
    }

    private static String name(List<Item> items, int id) {
        for (Item item : items) {
            if (item.id == id)
                return item.name;
        }
        return null;
    }

    private User user(int id) {
        for (User user : seed.users) {
            if (user.id == id)
                return user;
        }
        return null;
    }

    private User userByPhone(String phone) {
        for (User user : seed.users) {
            if (user.phone.equals(phone))
                return user;
        }
        return null;
    }

    private Poll pollByExam(String examId) {
        for (Poll poll : seed.polls) {
            if (poll.exam_id.equals(examId))
                return poll;
        }
        return null;
    }

    private static String text(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    private static int number(Map<String, String> form, String name) {
        return Integer.parseInt(text(form, name).trim());
    }

    private static Map<String, Object> result(boolean status) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", status);
        return out;
    }

    private static Map<String, Object> message(boolean status, String message) {
        Map<String, Object> out = result(status);
        out.put("message", message);
        return out;
    }
}
