// Stands in for the app's backend's play log endpoints (playLog/update, playLog/list).
package stubs.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in backend's play logs: the seconds of treatment of each member on each day, by play type
 * (1 = music, 2 = electric stimulation). Field names are those of the app's Bean.PlayLogVo_Entity.
 *
 * playLog/update (vipId, vipToken, type, playType 1|2 default 1, sec) adds sec to the member's today and answers
 * that day's total of all types {repoDay: yyyyMMdd, play_sec, repoDay_text: "yyyy-MM-dd"}; it also keeps the
 * total on the member (Accounts.Account.play_sec, read by vip/info).
 * playLog/list (vipId, vipToken, dtB_, dtE_ "yyyy-MM-dd" inclusive, either may be blank, pageSize, page) answers
 * the page {page, pageSize, pageCount, rowCount, items} of the days in range that have a log, newest first.
 */
public class PlayLogApi {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** vipId -> day "yyyy-MM-dd" -> playType -> seconds */
    private final Map<String, TreeMap<String, Map<Integer, Integer>>> logs = new HashMap<>();

    public PlayLogApi(StandInServer server) {
        server.api("playLog/update", request -> {
            Accounts.Account account = server.accounts.auth(request);
            int playType = request.get("playType").trim().isEmpty() ? 1 : request.getInt("playType", 0);
            if (playType != 1 && playType != 2) {
                throw new StandInServer.Failure(202, "playType 只能是 1(音乐) 或 2(电刺激)");
            }
            int sec = request.getInt("sec", -1);
            if (sec < 0) {
                throw new StandInServer.Failure(202, "sec 必须是不小于 0 的整数");
            }
            String today = today();
            int total = add(account.vipId, today, playType, sec);
            account.play_sec = total;
            return entity(today, total);
        });
        server.api("playLog/list", request -> {
            Accounts.Account account = server.testLogs.viewed(request);
            String from = day(request, "dtB_");
            String to = day(request, "dtE_");
            List<Map<String, Object>> days = new ArrayList<>();
            synchronized (this) {
                TreeMap<String, Map<Integer, Integer>> mine = logs.getOrDefault(account.vipId, new TreeMap<>());
                for (String day : mine.descendingKeySet()) {
                    if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                        days.add(entity(day, seconds(account.vipId, day)));
                    }
                }
            }
            return StandInServer.paged(days, request);
        });
    }

    /** Adds seconds of a play type to a member's day; returns the day's total of all types. */
    public synchronized int add(String vipId, String day, int playType, int sec) {
        logs.computeIfAbsent(vipId, k -> new TreeMap<>()).computeIfAbsent(day, k -> new HashMap<>())
                .merge(playType, sec, Integer::sum);
        return seconds(vipId, day);
    }

    /** A member's seconds on a day ("yyyy-MM-dd"), all types. */
    public synchronized int seconds(String vipId, String day) {
        int total = 0;
        for (int sec : seconds(vipId, day, 1, 2)) {
            total += sec;
        }
        return total;
    }

    /** A member's seconds on a day for each of the given play types. */
    public synchronized int[] seconds(String vipId, String day, int... playTypes) {
        Map<Integer, Integer> byType = logs.getOrDefault(vipId, new TreeMap<>()).getOrDefault(day, new HashMap<>());
        int[] result = new int[playTypes.length];
        for (int i = 0; i < playTypes.length; i++) {
            result[i] = byType.getOrDefault(playTypes[i], 0);
        }
        return result;
    }

    public static String today() {
        return LocalDate.now().format(DAY);
    }

    private static Map<String, Object> entity(String day, int sec) {
        Map<String, Object> entity = new LinkedHashMap<>();
        entity.put("repoDay", Integer.parseInt(day.replace("-", "")));
        entity.put("play_sec", sec);
        entity.put("repoDay_text", day);
        return entity;
    }

    /** A "yyyy-MM-dd" parameter, "" when blank; 202 when it is not a date. */
    private static String day(StandInServer.Request request, String name) {
        String value = request.get(name).trim();
        if (value.isEmpty()) {
            return "";
        }
        try {
            return LocalDate.parse(value, DAY).format(DAY);
        } catch (DateTimeParseException e) {
            throw new StandInServer.Failure(202, name + " 应为 yyyy-MM-dd");
        }
    }
}
