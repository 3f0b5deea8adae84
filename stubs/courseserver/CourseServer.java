/*
 * Stand-in for the course server that the app talks to (the "<name>.htm" endpoints under webServerUrl,
 * the upgrade check and the files whose URLs it hands out), which cannot be had here.
 * It keeps its state in memory, loaded at start from seed.json in the folder named by the system
 * property courseserver.home (default: stubs/courseserver under the working directory), and serves
 * the files in its files/ folder and the uploaded ones. Only the JDK HTTP server and Gson are used.
 */
package courseserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 课程服务器替身：app 用到的全部接口，状态在内存中，由 seed.json 初始化。
 */
public class CourseServer {

    /** 首页"最新"/"最热"返回的条数 */
    private static final int WEKS_NUMBER = 8;

    /**
     * 各接口的 auth = MD5(这些参数按此顺序相连)；缺少的参数算作 "null"，带 "?" 的缺少时不参与。
     */
    private static final Map<String, String[]> AUTH = new HashMap<>();

    static {
        String[] randomTime = {"random", "time"};
        String[] resourceRandomTime = {"resourceId", "random", "time"};
        String[] userRandomTime = {"userId", "random", "time"};
        AUTH.put("checkLogin", new String[]{"username", "password", "random", "time"});
        AUTH.put("getSlideImg", randomTime);
        AUTH.put("newestWeks", randomTime);
        AUTH.put("hotWeks", randomTime);
        AUTH.put("getGradeWek", randomTime);
        AUTH.put("getSubjectWek", new String[]{"parentId", "random", "time"});
        AUTH.put("getCourseCenter", new String[]{"gradeId?", "subjectId?", "strOrderBy", "random", "time"});
        AUTH.put("getResource", resourceRandomTime);
        AUTH.put("addMyFavorite", new String[]{"resourceId", "userId", "random", "time"});
        AUTH.put("canelMyFavorite", new String[]{"resourceId", "userId", "random", "time"});
        AUTH.put("getComment", resourceRandomTime);
        AUTH.put("addComment", new String[]{"resourceId", "userId", "random", "time"});
        AUTH.put("removeComment", new String[]{"commentId", "userId", "resourceId", "random", "time"});
        AUTH.put("getMyFvList", userRandomTime);
        AUTH.put("getResourceApplyList", userRandomTime);
        AUTH.put("getResourcePublishList", userRandomTime);
        AUTH.put("releaseFromDrafts", resourceRandomTime);
        AUTH.put("removeRes", resourceRandomTime);
        AUTH.put("getPictureForIos", userRandomTime);
        AUTH.put("getFileForIos", userRandomTime);
        AUTH.put("uploadResource", userRandomTime);
    }

    // ---- state; field names are the keys of seed.json ----

    static class User {
        String id, userName, password, unitId, unitName, realName, avatar;
        int ownerType;  // 1 学生, 2 老师, 3 家长
    }

    static class Grade {
        String id, name;
        List<Subject> subjects;
    }

    static class Subject {
        String id, name;
    }

    static class Resource {
        String id, userId, title, description, classId, keywords, picture, video, uploadTime, publishTime;
        String type;    // "1" 需要登录
        String state;   // "0" 已发布, "1" 草稿
        int readTimes;
    }

    static class Favorite {
        String userId, resourceId;
    }

    static class CommentItem {
        String commentId, resourceId, userId, content, createTime;
    }

    static class CloudFile {
        String userId, fileName, file;
    }

    static class Version {
        int versionCode;
        String updateText, apk;
    }

    static class State {
        Version version;
        String defaultPicture;
        List<User> users;
        List<Grade> grades;
        List<Resource> resources;
        List<Favorite> favorites;
        List<CommentItem> comments;
        List<String> slides;
        List<CloudFile> pictures, documents;
    }

    /** One request: its parameters (query, form or multipart fields) and the uploaded file, if any. */
    private static class Request {
        final Map<String, String> params = new HashMap<>();
        String fileName;
        byte[] fileData;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final State state;
    private final File filesDir;
    private final File uploadDir;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final HttpServer server;
    /** Last ids given out; new resources and comments count on from these, so no id comes twice. */
    private long lastResourceId, lastCommentId;

    private CourseServer(int port) throws IOException {
        File home = new File(System.getProperty("courseserver.home", "stubs/courseserver"));
        filesDir = new File(home, "files");
        try (Reader reader = Files.newBufferedReader(new File(home, "seed.json").toPath(), StandardCharsets.UTF_8)) {
            state = gson.fromJson(reader, State.class);
        }
        lastResourceId = state.resources.stream().mapToLong(r -> Long.parseLong(r.id)).max().orElse(100);
        lastCommentId = state.comments.stream().mapToLong(c -> Long.parseLong(c.commentId)).max().orElse(0);
        uploadDir = Files.createTempDirectory("courseserver-upload").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static CourseServer start(int port) throws IOException {
        return new CourseServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Sets the versionCode that /upgrade/version.json serves (the app's own is 1). */
    public void setVersionCode(int versionCode) {
        synchronized (state) {
            state.version.versionCode = versionCode;
        }
    }

    /**
     * Lists a cloud picture or document ("pictures" or "documents") of the user first, as another
     * client adding it would; its file need not exist.
     */
    public void addCloudFile(String kind, String userId, String fileName, String file) {
        CloudFile cloudFile = new CloudFile();
        cloudFile.userId = userId;
        cloudFile.fileName = fileName;
        cloudFile.file = file;
        synchronized (state) {
            (kind.equals("pictures") ? state.pictures : state.documents).add(0, cloudFile);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        File[] uploaded = uploadDir.listFiles();
        if (uploaded != null) {
            for (File file : uploaded) {
                file.delete();
            }
        }
        uploadDir.delete();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18531;
        CourseServer courseServer = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(courseServer::stop));
        System.out.println("Course server listening on http://127.0.0.1:" + courseServer.getPort() + "/");
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            Object answer;
            int status = 200;
            Request request = readRequest(exchange);
            String name = path.endsWith(".htm") ? path.substring(1, path.length() - 4) : null;
            if ("/upgrade/version.json".equals(path)) {
                synchronized (state) {
                    answer = json("versionCode", state.version.versionCode, "updateText", state.version.updateText,
                            "apkUrl", fileUrl(state.version.apk));
                }
            } else if (name == null || !AUTH.containsKey(name)) {
                status = 404;
                answer = json("result", false, "message", "no such endpoint: " + path);
            } else if (!authOk(AUTH.get(name), request.params)) {
                answer = json("result", false, "iserror", true, "message", "auth error");
            } else {
                synchronized (state) {
                    answer = answer(name, request);
                }
            }
            sendJson(exchange, status, answer);
        } catch (Exception e) {
            sendJson(exchange, 500, json("result", false, "iserror", true, "message", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void sendJson(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = null;
        if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
            file = new File(uploadDir, name);
            if (!file.isFile()) {
                file = new File(filesDir, name);
            }
        }
        if (file == null || !file.isFile()) {
            sendJson(exchange, 404, json("result", false, "message", "no such file: " + name));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(name));
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static String contentType(String name) {
        String ext = extension(name);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "mp4": return "video/mp4";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    /** Reads the query string and the body: form-urlencoded (UTF-8) or multipart/form-data. */
    private static Request readRequest(HttpExchange exchange) throws IOException {
        Request request = new Request();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (contentType.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(body, boundary.group(1), request);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), request.params);
        }
        return request;
    }

    private static void parseUrlEncoded(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Splits a multipart body at "--boundary"; parts without a filename are fields, the file is taken
     * from the part "uploadFiles" (OkHttp sends the same file again in a part named after the file).
     */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(body, nextDelimiter, start);
            int contentStart = indexOf(body, headerEnd, start);
            if (next < 0 || contentStart < 0 || contentStart > next) {
                break;
            }
            String headers = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, contentStart + headerEnd.length, next);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (fileName == null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else if (request.fileData == null || "uploadFiles".equals(name)) {
                request.fileName = fileName;
                request.fileData = content;
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static boolean authOk(String[] keys, Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            boolean optional = key.endsWith("?");
            String value = params.get(optional ? key.substring(0, key.length() - 1) : key);
            if (value != null || !optional) {
                text.append(value);
            }
        }
        return md5(text.toString()).equalsIgnoreCase(String.valueOf(params.get("auth")));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- answers, computed from the state (called under the state lock) ----

    private Object answer(String name, Request request) throws IOException {
        Map<String, String> p = request.params;
        switch (name) {
            case "checkLogin": {
                User user = find(state.users, u -> u.userName.equals(p.get("username")) && u.password.equals(p.get("password")));
                if (user == null) {
                    return json("iserror", true, "message", "用户名或密码错误");
                }
                return json("iserror", false, "message", json("id", user.id, "userName", user.userName,
                        "unitId", user.unitId, "unitName", user.unitName, "realName", user.realName,
                        "avatarUrl", fileUrl(user.avatar), "ownerType", user.ownerType));
            }
            case "getSlideImg":
                return ok(state.slides.stream().map(s -> json("slideImg", fileUrl(s))).collect(Collectors.toList()));
            case "newestWeks":
                return ok(courses(sorted(published(r -> true), false).stream().limit(WEKS_NUMBER)).collect(Collectors.toList()));
            case "hotWeks":
                return ok(courses(sorted(published(r -> true), true).stream().limit(WEKS_NUMBER)).collect(Collectors.toList()));
            case "getGradeWek":
                return ok(state.grades.stream().map(g -> json("id", g.id, "name", g.name)).collect(Collectors.toList()));
            case "getSubjectWek": {
                Grade grade = find(state.grades, g -> g.id.equals(p.get("parentId")));
                if (grade == null || grade.subjects == null || grade.subjects.isEmpty()) {
                    return json("result", false, "message", "暂无科目");
                }
                return ok(grade.subjects.stream().map(s -> json("id", s.id, "name", s.name)).collect(Collectors.toList()));
            }
            case "getCourseCenter": {
                String gradeId = "1".equals(p.get("gradeId")) ? null : p.get("gradeId");
                String subjectId = p.get("subjectId");
                String keyword = p.get("keywordMessage");
                List<Resource> found = published(r -> (gradeId == null || gradeId.equals(gradeOf(r.classId)))
                        && (subjectId == null || subjectId.equals(r.classId))
                        && (keyword == null || r.title.contains(keyword)));
                return page(courses(sorted(found, "READ_TIMES".equals(p.get("strOrderBy"))).stream()), p, 20);
            }
            case "getResource": {
                Resource r = resource(p.get("resourceId"));
                if (r == null) {
                    return json("result", false, "message", "资源不存在");
                }
                r.readTimes++;
                return ok(json("id", r.id, "title", r.title, "domainName", "127.0.0.1:" + getPort(),
                        "path", "/files/" + r.video, "pathname", className(r.classId),
                        "readTimes", String.valueOf(r.readTimes), "username", authorName(r),
                        "publishTime", r.publishTime == null || r.publishTime.isEmpty() ? r.uploadTime : r.publishTime,
                        "description", r.description, "type", r.type,
                        "isCollected", favorite(p.get("userId"), r.id) != null ? "1" : "0"));
            }
            case "addMyFavorite":
            case "canelMyFavorite": {
                Resource r = resource(p.get("resourceId"));
                User user = user(p.get("userId"));
                if (r == null || user == null) {
                    return json("result", false, "message", "资源或用户不存在");
                }
                Favorite favorite = favorite(user.id, r.id);
                if (name.equals("addMyFavorite")) {
                    if (favorite != null) {
                        return json("result", false, "message", "已经收藏过了");
                    }
                    favorite = new Favorite();
                    favorite.userId = user.id;
                    favorite.resourceId = r.id;
                    state.favorites.add(0, favorite);
                    return json("result", true, "message", "收藏成功");
                }
                if (favorite == null) {
                    return json("result", false, "message", "尚未收藏");
                }
                state.favorites.remove(favorite);
                return json("result", true, "message", "取消收藏成功");
            }
            case "getComment": {
                List<CommentItem> found = state.comments.stream().filter(c -> c.resourceId.equals(p.get("resourceId")))
                        .sorted(Comparator.comparing((CommentItem c) -> c.createTime)
                                .thenComparing(c -> Long.parseLong(c.commentId)).reversed())
                        .collect(Collectors.toList());
                return page(found.stream().map(c -> {
                    User author = user(c.userId);
                    return json("commentId", c.commentId, "resourceId", c.resourceId, "userId", c.userId,
                            "realName", author == null ? "" : author.realName,
                            "avatarUrl", author == null ? "" : fileUrl(author.avatar),
                            "createTime", c.createTime, "content", c.content);
                }), p, 15);
            }
            case "addComment": {
                String content = p.get("content");
                if (resource(p.get("resourceId")) == null || user(p.get("userId")) == null
                        || content == null || content.trim().isEmpty()) {
                    return json("result", false, "message", "评论失败");
                }
                CommentItem comment = new CommentItem();
                comment.commentId = String.valueOf(++lastCommentId);
                comment.resourceId = p.get("resourceId");
                comment.userId = p.get("userId");
                comment.content = content;
                comment.createTime = now();
                state.comments.add(comment);
                return json("result", true, "message", "评论成功");
            }
            case "removeComment": {
                CommentItem comment = find(state.comments, c -> c.commentId.equals(p.get("commentId"))
                        && c.resourceId.equals(p.get("resourceId")));
                if (comment == null) {
                    return json("result", false, "message", "评论不存在");
                }
                if (!comment.userId.equals(p.get("userId"))) {
                    return json("result", false, "message", "只能删除自己的评论");
                }
                state.comments.remove(comment);
                return json("result", true, "message", "删除成功");
            }
            case "getMyFvList": {
                if (user(p.get("userId")) == null) {
                    return json("result", false, "message", "用户不存在");
                }
                List<Resource> found = state.favorites.stream().filter(f -> f.userId.equals(p.get("userId")))
                        .map(f -> resource(f.resourceId)).filter(r -> r != null).collect(Collectors.toList());
                Map<String, Object> answer = page(found.stream().map(r -> json("id", r.id, "username", authorName(r),
                        "dirId", r.classId, "description", r.description, "title", r.title,
                        "picturepath", fileUrl(r.picture), "readTimes", String.valueOf(r.readTimes),
                        "keywords", r.keywords)), p, 20);
                answer.put("number", String.valueOf(found.size()));
                return answer;
            }
            case "getResourceApplyList":
            case "getResourcePublishList": {
                if (user(p.get("userId")) == null) {
                    return json("result", false, "message", "用户不存在");
                }
                String wanted = name.equals("getResourceApplyList") ? "1" : "0";
                List<Resource> found = state.resources.stream()
                        .filter(r -> r.userId.equals(p.get("userId")) && wanted.equals(r.state))
                        .collect(Collectors.toCollection(ArrayList::new));
                return page(courses(sorted(found, false).stream()), p, 10);
            }
            case "releaseFromDrafts": {
                Resource r = resource(p.get("resourceId"));
                if (r == null || !"1".equals(r.state)) {
                    return json("result", false, "message", "草稿不存在");
                }
                r.state = "0";
                r.publishTime = now();
                return json("result", true, "message", "发布成功");
            }
            case "removeRes": {
                Resource r = resource(p.get("resourceId"));
                if (r == null) {
                    return json("result", false, "message", "资源不存在");
                }
                state.resources.remove(r);
                state.favorites.removeIf(f -> f.resourceId.equals(r.id));
                state.comments.removeIf(c -> c.resourceId.equals(r.id));
                return json("result", true, "message", "删除成功");
            }
            case "getPictureForIos":
            case "getFileForIos": {
                if (user(p.get("userId")) == null) {
                    return json("result", false, "message", "用户不存在");
                }
                List<CloudFile> files = name.equals("getPictureForIos") ? state.pictures : state.documents;
                return page(files.stream().filter(f -> f.userId.equals(p.get("userId")))
                        .map(f -> json("fileName", f.fileName, "matterFormat", extension(f.file), "path", fileUrl(f.file))),
                        p, name.equals("getPictureForIos") ? 30 : 25);
            }
            case "uploadResource":
                return upload(request);
            default:
                throw new IllegalStateException(name);
        }
    }

    /** uploadResource.htm: stores the file and adds a draft (state "1") or a published resource (state "0"). */
    private Object upload(Request request) throws IOException {
        Map<String, String> p = request.params;
        User user = user(p.get("userId"));
        if (user == null || request.fileData == null) {
            return json("result", false, "message", user == null ? "用户不存在" : "没有上传文件");
        }
        Resource r = new Resource();
        r.id = String.valueOf(++lastResourceId);
        r.video = "upload_" + r.id + (extension(request.fileName).isEmpty() ? "" : "." + extension(request.fileName));
        Files.write(new File(uploadDir, r.video).toPath(), request.fileData);
        r.userId = user.id;
        r.title = p.get("title");
        r.description = p.get("resDescription");
        r.classId = p.get("videoclassId");
        r.keywords = p.get("title");
        r.picture = state.defaultPicture;
        r.type = p.get("restype");
        r.state = "0".equals(p.get("state")) ? "0" : "1";
        r.uploadTime = now();
        r.publishTime = r.state.equals("0") ? r.uploadTime : "";
        state.resources.add(r);
        return json("result", true, "message", "上传成功", "resourceId", r.id);
    }

    // ---- helpers ----

    private static Map<String, Object> json(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object message) {
        return json("result", true, "message", message);
    }

    /** One page of items: pageIndex from 1, pageNumber per page; maxPageIndex = page count (at least 1). */
    private static Map<String, Object> page(Stream<?> items, Map<String, String> p, int defaultNumber) {
        List<?> all = items.collect(Collectors.toList());
        int number = Math.max(1, parseInt(p.get("pageNumber"), defaultNumber));
        int index = Math.max(1, parseInt(p.get("pageIndex"), 1));
        int from = (int) Math.min(all.size(), (long) (index - 1) * number);
        return json("result", true, "maxPageIndex", Math.max(1, (all.size() + number - 1) / number),
                "message", all.subList(from, Math.min(all.size(), from + number)));
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static <T> T find(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    private User user(String id) {
        return find(state.users, u -> u.id.equals(id));
    }

    private Resource resource(String id) {
        return find(state.resources, r -> r.id.equals(id));
    }

    private Favorite favorite(String userId, String resourceId) {
        return find(state.favorites, f -> f.userId.equals(userId) && f.resourceId.equals(resourceId));
    }

    private List<Resource> published(Predicate<Resource> test) {
        return state.resources.stream().filter(r -> "0".equals(r.state) && test.test(r))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /** Newest first (publish time, for drafts the upload time), or by read count, most first. */
    private static List<Resource> sorted(List<Resource> list, boolean byReadTimes) {
        Comparator<Resource> byTime = Comparator.comparing((Resource r) -> r.publishTime == null || r.publishTime.isEmpty()
                ? r.uploadTime : r.publishTime).thenComparing(r -> Long.parseLong(r.id));
        Comparator<Resource> order = byReadTimes ? Comparator.comparingInt((Resource r) -> r.readTimes).thenComparing(byTime) : byTime;
        list.sort(order.reversed());
        return list;
    }

    /** Course entities as the app's Gson reads them. */
    private Stream<Map<String, Object>> courses(Stream<Resource> resources) {
        return resources.map(r -> json("id", r.id, "userId", r.userId, "title", r.title, "author", authorName(r),
                "userName", authorName(r), "dirId", r.classId, "resDescription", r.description,
                "picturePath", fileUrl(r.picture), "readTime", String.valueOf(r.readTimes), "keywords", r.keywords,
                "uploadTime", r.uploadTime));
    }

    private String authorName(Resource r) {
        User author = user(r.userId);
        return author == null ? "" : author.realName;
    }

    /** The grade of a class id (a subject id or a grade id, as uploadResource's videoclassId). */
    private String gradeOf(String classId) {
        for (Grade grade : state.grades) {
            if (grade.id.equals(classId) || (grade.subjects != null && find(grade.subjects, s -> s.id.equals(classId)) != null)) {
                return grade.id;
            }
        }
        return null;
    }

    /** "一年级/语文" for a subject id, "一年级" for a grade id. */
    private String className(String classId) {
        for (Grade grade : state.grades) {
            if (grade.id.equals(classId)) {
                return grade.name;
            }
            Subject subject = grade.subjects == null ? null : find(grade.subjects, s -> s.id.equals(classId));
            if (subject != null) {
                return grade.name + "/" + subject.name;
            }
        }
        return "";
    }

    private String fileUrl(String name) {
        return name == null || name.isEmpty() ? "" : "http://127.0.0.1:" + getPort() + "/files/" + name;
    }

    private static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ".0";
    }
}
