// Stands in for the app's backend's test log endpoints (testLog/add, testLog/list) and questionnaire page.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the backend's test logs: testLog/add (a hearing and tinnitus test; it sets the member's test time,
 * the notch bands of the music filter and the music volumes from the tinnitus match), testLog/list (paged, newest
 * first; a doctor may list a bound patient's logs with theVipId: viewed(), which playLog/list uses too), and
 * the tinnitus questionnaire page /h5/questionnaire?vipId=..&vipToken=.. (questions from data/questionnaire.json;
 * its submission stores the scores as evaluation logs, clears need_evaluate and calls the app's JS bridge
 * window.android.onJsFunctionCalled).
 * Field names are those of the app's Bean.TestLogVo_Entity.
 */
public class TestLogApi {
    public static final int TYPE_HEARING = 1;      // hearing + tinnitus test
    public static final int TYPE_EVALUATION = 2;   // questionnaire scales

    public static class TestLog {
        public String testLogId;
        public String vipId;
        public Integer type;
        public Integer left_ear_avg, left_volume, left_frequency;
        public Integer right_ear_avg, right_volume, right_frequency;
        public String left_ear, right_ear;          // "250=20,500=25,...", ascending Hz
        public Date create_time;
        public int obj, sbj, bdi, bai;              // questionnaire scores
        public int e_type;                          // 1 THI&VAS, 2 BDI, 3 BAI
    }

    private final StandInServer server;
    private final List<TestLog> logs = new ArrayList<>();
    private final JsonObject questionnaire;

    public TestLogApi(StandInServer server) {
        this.server = server;
        try {
            this.questionnaire = JsonParser.parseString(StandInServer.seed("questionnaire.json")).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.api("testLog/add", this::add);
        server.api("testLog/list", this::list);
        server.page("/h5/questionnaire", this::questionnaire);
    }

    /** The member's logs (newest last), for tests. */
    public synchronized List<TestLog> logsOf(String vipId) {
        List<TestLog> result = new ArrayList<>();
        for (TestLog log : logs) {
            if (log.vipId.equals(vipId)) {
                result.add(log);
            }
        }
        return result;
    }

    private synchronized Object add(StandInServer.Request request) {
        Accounts.Account account = server.accounts.auth(request);
        TreeMap<Integer, Integer> left = parseEar(request.need("left_ear"));
        TreeMap<Integer, Integer> right = parseEar(request.need("right_ear"));

        TestLog log = new TestLog();
        log.testLogId = String.valueOf(logs.size() + 1);
        log.vipId = account.vipId;
        log.type = TYPE_HEARING;
        log.left_ear = earText(left);
        log.right_ear = earText(right);
        log.left_ear_avg = request.getInt("left_ear_avg", 0);
        log.right_ear_avg = request.getInt("right_ear_avg", 0);
        log.left_volume = level(request, "left_volume", 120);
        log.right_volume = level(request, "right_volume", 120);
        log.left_frequency = level(request, "left_frequency", 20000);
        log.right_frequency = level(request, "right_frequency", 20000);
        log.create_time = new Date();
        logs.add(log);

        // test_time: when the member's next re-test falls due. The app demands a test once test_time has come
        // (MainActivity.userStateCheck), so a finished test sets the next one 30 days on (the stand-in's period).
        account.test_time = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        // notch filter: one octave around each ear's tinnitus pitch; 0..0 (no filter) for an ear without tinnitus
        account.left_min_val = bandEdge(log.left_frequency, -0.5);
        account.left_max_val = bandEdge(log.left_frequency, 0.5);
        account.right_min_val = bandEdge(log.right_frequency, -0.5);
        account.right_max_val = bandEdge(log.right_frequency, 0.5);
        // music volume per ear at the matched tinnitus loudness; an ear without tinnitus takes the other ear's
        if (log.left_volume > 0 || log.right_volume > 0) {
            account.left_volume = log.left_volume > 0 ? log.left_volume : log.right_volume;
            account.right_volume = log.right_volume > 0 ? log.right_volume : log.left_volume;
        }
        return null;
    }

    /** The member whose records are asked for: the signed-in one, or with theVipId a doctor's bound patient. */
    public Accounts.Account viewed(StandInServer.Request request) {
        Accounts.Account viewer = server.accounts.auth(request);
        Accounts.Account member = viewer;
        String theVipId = request.get("theVipId").trim();
        if (!theVipId.isEmpty() && !theVipId.equals(viewer.vipId)) {
            member = server.accounts.byId(theVipId);
            if (member == null) {
                throw new StandInServer.Failure(202, "用户不存在!");
            }
            if (viewer.type != 2 || !viewer.vipId.equals(member.doctorId)) {
                throw new StandInServer.Failure(202, "无权查看该用户的记录!");
            }
        }
        return member;
    }

    private synchronized Object list(StandInServer.Request request) {
        Accounts.Account member = viewed(request);
        int type = request.getInt("type", 0);
        List<TestLog> rows = new ArrayList<>();
        for (int i = logs.size() - 1; i >= 0; i--) {
            TestLog log = logs.get(i);
            if (log.vipId.equals(member.vipId) && (type <= 0 || log.type == type)) {
                rows.add(log);
            }
        }
        return StandInServer.paged(rows, request);
    }

    /** The questionnaire: the form (GET), or its submission (action=submit). */
    private synchronized String questionnaire(StandInServer.Request request) {
        Accounts.Account account;
        try {
            account = server.accounts.auth(request);
        } catch (StandInServer.Failure failure) {
            return html("登录已失效", "<p>" + failure.getMessage() + "</p>");
        }
        if (!"submit".equals(request.get("action"))) {
            return form(account, request, null);
        }
        Map<String, Integer> totals = new LinkedHashMap<>();
        for (JsonElement element : questionnaire.getAsJsonArray("scales")) {
            JsonObject scale = element.getAsJsonObject();
            String key = scale.get("key").getAsString();
            int total = 0;
            for (int q = 0; q < scale.getAsJsonArray("questions").size(); q++) {
                Integer score = score(scale, request.get(key + "_" + q));
                if (score == null) {
                    return form(account, request, "请回答所有问题后再提交。");
                }
                total += score;
            }
            totals.put(key, total);
        }
        addEvaluation(account, 1, totals.get("thi"), totals.get("vas"), 0, 0);
        addEvaluation(account, 2, 0, 0, totals.get("bdi"), 0);
        addEvaluation(account, 3, 0, 0, 0, totals.get("bai"));
        account.need_evaluate = 0;
        return html("提交成功", "<p>问卷已提交，谢谢！</p>"
                + "<script>if (window.android && window.android.onJsFunctionCalled) {"
                + " window.android.onJsFunctionCalled('submitted'); }</script>");
    }

    private void addEvaluation(Accounts.Account account, int eType, int obj, int sbj, int bdi, int bai) {
        TestLog log = new TestLog();
        log.testLogId = String.valueOf(logs.size() + 1);
        log.vipId = account.vipId;
        log.type = TYPE_EVALUATION;
        log.e_type = eType;
        log.obj = obj;
        log.sbj = sbj;
        log.bdi = bdi;
        log.bai = bai;
        log.create_time = new Date();
        logs.add(log);
    }

    /** The score of the chosen option's index, or null when nothing (or something unknown) was chosen. */
    private static Integer score(JsonObject scale, String chosen) {
        try {
            int index = Integer.parseInt(chosen.trim());
            return scale.getAsJsonArray("options").get(index).getAsJsonObject().get("score").getAsInt();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String form(Accounts.Account account, StandInServer.Request request, String error) {
        StringBuilder body = new StringBuilder();
        if (error != null) {
            body.append("<p style=\"color:#d33\">").append(escape(error)).append("</p>");
        }
        body.append("<form method=\"post\" action=\"/h5/questionnaire\">")
                .append(hidden("vipId", account.vipId)).append(hidden("vipToken", request.get("vipToken")))
                .append(hidden("action", "submit"));
        for (JsonElement element : questionnaire.getAsJsonArray("scales")) {
            JsonObject scale = element.getAsJsonObject();
            String key = scale.get("key").getAsString();
            body.append("<h3>").append(escape(scale.get("title").getAsString())).append("</h3>");
            for (int q = 0; q < scale.getAsJsonArray("questions").size(); q++) {
                String name = key + "_" + q;
                body.append("<p>").append(q + 1).append(". ")
                        .append(escape(scale.getAsJsonArray("questions").get(q).getAsString())).append("<br>");
                for (int o = 0; o < scale.getAsJsonArray("options").size(); o++) {
                    String checked = String.valueOf(o).equals(request.get(name)) ? " checked" : "";
                    body.append("<label><input type=\"radio\" name=\"").append(name).append("\" value=\"").append(o)
                            .append("\"").append(checked).append("> ")
                            .append(escape(scale.getAsJsonArray("options").get(o).getAsJsonObject().get("text").getAsString()))
                            .append("</label> ");
                }
                body.append("</p>");
            }
        }
        body.append("<p><button type=\"submit\">提交</button></p></form>");
        return html(questionnaire.get("title").getAsString(), body.toString());
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(value) + "\">";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escape(title)
                + "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The app sends each ear as JSON-object text {"8000":40,...,"250":20} (Hz: dB). */
    private static TreeMap<Integer, Integer> parseEar(String text) {
        TreeMap<Integer, Integer> points = new TreeMap<>();
        try {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                points.put(Integer.parseInt(entry.getKey().trim()), (int) Math.round(entry.getValue().getAsDouble()));
            }
        } catch (RuntimeException e) {
            throw new StandInServer.Failure(202, "测试数据格式错误!");
        }
        if (points.isEmpty()) {
            throw new StandInServer.Failure(202, "测试数据格式错误!");
        }
        return points;
    }

    /** Stored as the text "250=20,500=25,..." that the app's TestLogVo_Entity.parseRecord reads. */
    private static String earText(TreeMap<Integer, Integer> points) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Integer, Integer> point : points.entrySet()) {
            text.append(text.length() == 0 ? "" : ",").append(point.getKey()).append('=').append(point.getValue());
        }
        return text.toString();
    }

    private static int level(StandInServer.Request request, String name, int max) {
        int value = request.getInt(name, 0);
        if (value < 0 || value > max) {
            throw new StandInServer.Failure(202, "参数错误: " + name);
        }
        return value;
    }

    private static double bandEdge(int hz, double octaves) {
        return hz <= 0 ? 0 : Math.round(hz * Math.pow(2, octaves));
    }
}
