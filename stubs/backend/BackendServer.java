// Stand-in for the app's backend (the real one can't be had): a plain JDK HTTP server on 127.0.0.1
// with the endpoints the app calls, state kept in memory and seeded from backend/seed.json. Each
// reply is {"status":0,"res":...} or {"status":<code>,"msg":...}; a missing or expired access token
// gets HTTP 401. It speaks to the other side of a chat or call through the IM stand-in's server API,
// answers every payment as unpaid and issues upload tokens for the upload stand-in that it starts.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.rong.imlib.RongCloudServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {
    private static class User {
        JSONObject seed;
        long id;
        long balance;
        long earned;
        final Set<Long> follows = new HashSet<>();
        final Set<Long> blacklist = new HashSet<>();
    }

    private static class Chat {
        long id;
        long from;
        long to;
        int status;
        boolean fromConfirmed;
        boolean toConfirmed;
        long start;
        long end;
        long cost;
    }

    private static final int WAIT_THROUGH = 0, ING = 1, CLOSE = 3;

    private final JSONObject seed;
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, Long> accessExpiry = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final Map<Long, Chat> chats = new HashMap<>();
    private final Map<String, Boolean> orders = new HashMap<>();
    private long nextId = 1000;
    private HttpServer http;

    public BackendServer() {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Object o : seed.getJSONArray("users")) {
            User user = new User();
            user.seed = (JSONObject) o;
            user.id = user.seed.getLongValue("id");
            user.balance = user.seed.getLongValue("balance");
            users.put(user.id, user);
        }
        RongCloudServer.setSendFilter((from, to, message) -> chatAllowed(Long.parseLong(from), Long.parseLong(to), true) == 0);
    }

    /** starts on 127.0.0.1 at port (0 picks a free one) */
    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        upload.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        upload.stop();
    }

    /** Qiniu's upload service, for the tokens issued here */
    public final UploadServer upload = new UploadServer();

    /** the names of the files that upload tokens were issued for */
    public final java.util.List<String> uploads = new java.util.ArrayList<>();

    /** ends the user's access tokens, as time does; with refresh, its refresh tokens too */
    public synchronized void expireSessions(long userId, boolean refresh) {
        accessTokens.values().removeIf(id -> id == userId);
        if (refresh) refreshTokens.values().removeIf(id -> id == userId);
    }

    private static class Reply extends RuntimeException {
        final int http;
        final int status;

        Reply(int http, int status, String msg) {
            super(msg);
            this.http = http;
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject body = new JSONObject();
        try {
            Object res;
            synchronized (this) {
                res = route(exchange);
            }
            body.put("status", 0);
            body.put("res", res);
        } catch (Reply reply) {
            code = reply.http;
            body.put("status", reply.status);
            body.put("msg", reply.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            body.put("status", -1);
            body.put("msg", String.valueOf(e));
        }
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Object route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        JSONObject args = query(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(in);
        if (in.size() > 0) args.putAll(JSON.parseObject(in.toString(StandardCharsets.UTF_8.name())));
        if ("/oauth/token".equals(path)) return token(args);
        long me = caller(exchange.getRequestHeaders().getFirst("Authorization"));
        if (path.startsWith("/im/token/")) {
            String userId = path.substring("/im/token/".length());
            if (Long.parseLong(userId) != me) throw new Reply(200, 403, "not your token");
            return new JSONObject().fluentPut("userId", me).fluentPut("token", RongCloudServer.getToken(userId));
        }
        switch (("HEAD".equals(method) ? "GET" : method) + " " + path) {
            case "GET /chat/userinfo":
                return new JSONObject().fluentPut("appInReview", seed.getBooleanValue("appInReview"))
                        .fluentPut("fromUser", userInfo(me, args.getLongValue("fromUserId")))
                        .fluentPut("toUser", userInfo(me, args.getLongValue("toUserId")));
            case "GET /chat/permission": {
                int failCode = chatAllowed(args.getLongValue("fromUserId"), args.getLongValue("toUserId"), false);
                return new JSONObject().fluentPut("success", failCode == 0).fluentPut("failCode", failCode == 0 ? null : failCode)
                        .fluentPut("desc", failCode == 1 ? "balance not enough" : failCode == 2 ? "is black" : null);
            }
            case "POST /chat/autoMsg": {
                User partner = user(args.getLongValue("toUserId"));
                String text = partner.seed.getString("autoMsg");
                return text != null && RongCloudServer.publish(String.valueOf(partner.id), String.valueOf(me), "RC:TxtMsg",
                        new JSONObject().fluentPut("content", text).toJSONString());
            }
            case "POST /user/relation":
                return user(me).follows.add(args.getLongValue("followingUserId")) || true;
            case "DELETE /user/relation":
                return user(me).follows.remove(args.getLongValue("followingUserId")) || true;
            case "POST /user/relation/blacklist":
                return user(me).blacklist.add(args.getLongValue("blockUserId")) || true;
            case "DELETE /user/relation/blacklist":
                return user(me).blacklist.remove(args.getLongValue("blockUserId")) || true;
            case "POST /voicechat":
                return startChat(me, args.getLongValue("toUserId"));
            case "POST /voicechat/accept": {
                Chat chat = chat(args, me);
                if (chat.to != me || chat.status != WAIT_THROUGH) throw new Reply(200, 4001, "the call can't be answered");
                signal(chat, 2, chat.from);
                signal(chat, 11, chat.from);
                signal(chat, 11, chat.to);
                return voiceInfo(chat).fluentPut("success", true);
            }
            case "POST /voicechat/confirmConnection": {
                Chat chat = chat(args, me);
                if (chat.from == me) chat.fromConfirmed = true; else chat.toConfirmed = true;
                if (chat.fromConfirmed && chat.toConfirmed && chat.status == WAIT_THROUGH) {
                    chat.status = ING;
                    chat.start = System.currentTimeMillis();
                    signal(chat, 12, chat.from);
                    signal(chat, 12, chat.to);
                }
                return true;
            }
            case "POST /voicechat/refuse":
                close(chat(args, me), 3, 0);
                return true;
            case "POST /voicechat/stop":
                close(chat(args, me), 4, 0);
                return true;
            case "POST /voicechat/close": {
                Chat chat = chat(args, me);
                close(chat, 6, 0);
                return new JSONObject().fluentPut("voiceChatId", chat.id).fluentPut("chatRoomId", "room" + chat.id)
                        .fluentPut("fromUserId", chat.from).fluentPut("toUserId", chat.to).fluentPut("earn", chat.cost)
                        .fluentPut("voiceChatDuration", seconds(chat)).fluentPut("streamId", "stream" + chat.from);
            }
            case "POST /voicechat/heartbeat":
                return heartbeat(chat(args, me));
            case "POST /pay/aLiPay":
                return "out_trade_no=" + order(args) + "&total_amount=" + item(args).getString("price") + "&subject=" + item(args).getString("coins");
            case "POST /pay/weChatPay":
                return new JSONObject().fluentPut("orderId", order(args)).fluentPut("payOrderInfo", new JSONObject()
                        .fluentPut("partnerid", "stand-in").fluentPut("prepayid", UUID.randomUUID().toString())
                        .fluentPut("noncestr", UUID.randomUUID().toString()).fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .fluentPut("sign", "unsigned").toJSONString()).toJSONString();
            case "POST /pay/orderVerify":
                return orders.getOrDefault(args.getString("orderId"), false);
            case "POST /datastorage/upload/tokens": {
                JSONArray tokens = new JSONArray();
                for (Object file : args.getJSONArray("files")) {
                    String fileName = ((JSONObject) file).getString("fileName");
                    uploads.add(fileName);
                    String key = "logs/" + me + "/" + fileName;
                    tokens.add(new JSONObject().fluentPut("uploadPath", key).fluentPut("token", upload.token(key)));
                }
                return tokens;
            }
            default:
                throw new Reply(404, 404, "no such endpoint: " + method + " " + path);
        }
    }

    private static JSONObject query(String raw) {
        JSONObject args = new JSONObject();
        if (raw == null) return args;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) args.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return args;
    }

    private long caller(String authorization) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        Long userId = token == null ? null : accessTokens.get(token);
        if (userId == null || accessExpiry.get(token) < System.currentTimeMillis()) throw new Reply(401, 401, "unauthorized");
        return userId;
    }

    /** password grant (username is the user id) and refresh_token grant */
    private JSONObject token(JSONObject args) {
        Long userId;
        if ("refresh_token".equals(args.getString("grant_type"))) {
            userId = refreshTokens.remove(args.getString("refresh_token"));
        } else {
            User user = users.get(args.getLongValue("username"));
            userId = user != null && user.seed.getString("password").equals(args.getString("password")) ? user.id : null;
        }
        if (userId == null) throw new Reply(200, 4010, "invalid grant");
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, userId);
        accessExpiry.put(access, System.currentTimeMillis() + seed.getLongValue("tokenSeconds") * 1000);
        refreshTokens.put(refresh, userId);
        return new JSONObject().fluentPut("userId", userId).fluentPut("oAuth2AccessToken", new JSONObject()
                .fluentPut("access_token", access).fluentPut("refresh_token", refresh).fluentPut("token_type", "bearer"));
    }

    private User user(long id) {
        User user = users.get(id);
        if (user == null) throw new Reply(200, 4004, "no such user: " + id);
        return user;
    }

    private JSONObject userInfo(long me, long id) {
        User user = user(id);
        JSONObject s = user.seed;
        return new JSONObject().fluentPut("id", id).fluentPut("nickName", s.getString("nickName")).fluentPut("avatar", s.getString("avatar"))
                .fluentPut("vip", s.getBooleanValue("vip")).fluentPut("voiceChatUser", s.getBooleanValue("voiceChatUser"))
                .fluentPut("followed", user(me).follows.contains(id)).fluentPut("black", user(me).blacklist.contains(id))
                .fluentPut("onlineStatus", s.getIntValue("onlineStatus")).fluentPut("gallery", s.getJSONArray("gallery"))
                .fluentPut("voiceChatServer", new JSONObject().fluentPut("skillName", s.getString("skillName"))
                        .fluentPut("hasVoiceChatServer", s.getIntValue("unitPrice") > 0).fluentPut("unitPrice", s.getInteger("unitPrice")));
    }

    /** 0 when from may message to; 1 when from's balance can't pay for it, 2 when to has blacklisted from */
    private int chatAllowed(long from, long to, boolean charge) {
        User sender = user(from);
        if (user(to).blacklist.contains(from)) return 2;
        if (sender.seed.getBooleanValue("vip") || sender.seed.getBooleanValue("voiceChatUser")) return 0;
        long price = seed.getLongValue("messagePrice");
        if (sender.balance < price) return 1;
        if (charge) sender.balance -= price;
        return 0;
    }

    private JSONObject startChat(long from, long to) {
        User callee = user(to);
        long price = callee.seed.getLongValue("unitPrice");
        int failCode = callee.blacklist.contains(from) ? 2 : user(from).balance < price ? 1 : 0;
        if (failCode != 0) return new JSONObject().fluentPut("success", false).fluentPut("failCode", failCode);
        Chat chat = new Chat();
        chat.id = nextId++;
        chat.from = from;
        chat.to = to;
        chats.put(chat.id, chat);
        signal(chat, 1, to);
        return voiceInfo(chat).fluentPut("success", true);
    }

    private JSONObject voiceInfo(Chat chat) {
        return new JSONObject().fluentPut("voiceChatId", chat.id).fluentPut("chatRoomId", "room" + chat.id).fluentPut("streamRoomId", "stream-room" + chat.id)
                .fluentPut("fromUserId", chat.from).fluentPut("toUserId", chat.to)
                .fluentPut("fromUserStreamId", "stream" + chat.id + "-" + chat.from).fluentPut("toUserStreamId", "stream" + chat.id + "-" + chat.to);
    }

    private Chat chat(JSONObject args, long me) {
        Chat chat = chats.get(args.getLongValue("voiceChatId"));
        if (chat == null || (chat.from != me && chat.to != me)) throw new Reply(200, 4004, "no such voice chat");
        return chat;
    }

    private long seconds(Chat chat) {
        if (chat.start == 0) return 0;
        return ((chat.end > 0 ? chat.end : System.currentTimeMillis()) - chat.start) / 1000;
    }

    /** bills the call by the started minute; a caller who can't pay for the next one is cut off */
    private JSONObject heartbeat(Chat chat) {
        long price = user(chat.to).seed.getLongValue("unitPrice");
        long remaining = 0;
        if (chat.status == ING) {
            long minutes = seconds(chat) / 60 + 1;
            chat.cost = minutes * price;
            long left = user(chat.from).balance - chat.cost;
            remaining = price == 0 ? Long.MAX_VALUE : left / price * 60 + (60 - seconds(chat) % 60);
            if (left < 0) close(chat, 6, 1);
        }
        return new JSONObject().fluentPut("chatStatus", chat.status).fluentPut("earn", chat.cost)
                .fluentPut("remainingTime", chat.status == CLOSE ? 0 : remaining).fluentPut("voiceChatDuration", seconds(chat));
    }

    private void close(Chat chat, int messageType, int closeType) {
        if (chat.status == CLOSE) return;
        if (chat.status == ING) {
            chat.end = System.currentTimeMillis();
            chat.cost = Math.min(user(chat.from).balance, (seconds(chat) / 60 + 1) * user(chat.to).seed.getLongValue("unitPrice"));
            user(chat.from).balance -= chat.cost;
            user(chat.to).earned += chat.cost;
        }
        chat.status = CLOSE;
        signal(chat, messageType, chat.from, closeType);
        if (messageType != 3) signal(chat, messageType, chat.to, closeType);
    }

    private void signal(Chat chat, int messageType, long to) {
        signal(chat, messageType, to, 0);
    }

    /** a voice chat message (object name CustomMsg) to one side of the call, from the other */
    private void signal(Chat chat, int messageType, long to, int closeType) {
        User caller = user(chat.from);
        JSONObject values = new JSONObject().fluentPut("voiceChatId", (int) chat.id).fluentPut("voiceChatRoomId", "room" + chat.id)
                .fluentPut("voiceChatStreamRoomId", "stream-room" + chat.id).fluentPut("fromUserId", (int) chat.from)
                .fluentPut("fromUserNick", caller.seed.getString("nickName")).fluentPut("fromUserAvatar", caller.seed.getString("avatar"))
                .fluentPut("fromUserStreamId", "stream" + chat.id + "-" + chat.from).fluentPut("toUserStreamId", "stream" + chat.id + "-" + chat.to)
                .fluentPut("voiceChatEarn", user(chat.to).seed.getIntValue("unitPrice")).fluentPut("voiceChatCloseType", closeType);
        String content = new JSONObject().fluentPut("messageType", messageType).fluentPut("visibility", 3).fluentPut("jsonObject", values).toJSONString();
        long from = to == chat.from ? chat.to : chat.from;
        RongCloudServer.publish(String.valueOf(from), String.valueOf(to), "CustomMsg", new JSONObject().fluentPut("content", content).toJSONString());
    }

    private JSONObject item(JSONObject args) {
        for (Object item : seed.getJSONArray("items")) {
            if (((JSONObject) item).getIntValue("id") == args.getIntValue("itemId")) return (JSONObject) item;
        }
        throw new Reply(200, 4004, "no such item");
    }

    /** a new unpaid order for the item */
    private String order(JSONObject args) {
        item(args);
        String orderId = "order" + nextId++;
        orders.put(orderId, false);
        return orderId;
    }
}
