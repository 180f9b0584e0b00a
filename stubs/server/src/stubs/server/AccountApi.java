// Stands in for the app's backend's account endpoints (login, member info, register, password, feedback, h5 articles).
package stubs.server;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The account part of the stand-in backend: log in (a new login replaces the old token), member info,
 * register and reset the password with SMS codes (kept by Accounts and printed to the log, never sent),
 * feedback (kept here), and the h5 article pages (/h5/article/read?articleId=...), which are plain HTML
 * seed files data/pages/&lt;articleId&gt;.html. The same page handler serves every article id that has such a
 * file (agreement fuwu, privacy yinshi, purchase agreement useage, and the CBT articles of the home part):
 * to add a page, add its file.
 */
public class AccountApi {
    /** One feedback message (gbook/submit). */
    public static class Feedback {
        public String content;
        public String mobile;
        public Date create_time;
    }

    /** The feedback received, oldest first. */
    public final List<Feedback> feedback = new ArrayList<>();

    public AccountApi(StandInServer server) {
        Accounts accounts = server.accounts;

        server.api("vip/login", request ->
                accounts.login(request.need("mobile"), request.need("password")));

        server.api("vip/info", accounts::auth);

        // type 2 = register (the phone must be new), 1 = reset password (the phone must be registered)
        server.api("etc/send_sms", request -> {
            String mobile = request.need("mobile");
            if ("2".equals(request.get("type")) && accounts.byMobile(mobile) != null) {
                throw new StandInServer.Failure(502, "该手机号已注册");
            }
            if ("1".equals(request.get("type")) && accounts.byMobile(mobile) == null) {
                throw new StandInServer.Failure(502, "该手机号未注册");
            }
            accounts.sendSms(mobile);
            return null;
        });

        server.api("etc/check_sms", request -> {
            checkSms(accounts, request);
            return null;
        });

        server.api("vip/reg", request -> {
            String mobile = request.need("mobile");
            String nick = request.need("nick");
            String password = request.need("password");
            checkSms(accounts, request);
            Date birthday = null;
            if (!request.get("birthday").trim().isEmpty()) {
                try {
                    birthday = new SimpleDateFormat("yyyy-MM-dd").parse(request.get("birthday").trim());
                } catch (ParseException e) {
                    throw new StandInServer.Failure(202, "生日格式错误");
                }
            }
            Accounts.Account account = accounts.create(mobile, password, nick);
            account.sex = request.getInt("sex", 1);
            account.birthday = birthday;
            return null;
        });

        server.api("vip/forget", request -> {
            String password = request.need("password");
            checkSms(accounts, request);
            Accounts.Account account = accounts.byMobile(request.need("mobile"));
            if (account == null) {
                throw new StandInServer.Failure(502, "该手机号未注册");
            }
            synchronized (accounts) {
                account.password = password;
            }
            return null;
        });

        server.api("gbook/submit", request -> {
            Feedback item = new Feedback();
            item.content = request.need("content");
            item.mobile = request.need("mobile");
            item.create_time = new Date();
            synchronized (feedback) {
                feedback.add(item);
            }
            return null;
        });

        server.page("/h5/article/read", request -> {
            String articleId = request.get("articleId");
            File file = new File(StandInServer.DATA, "pages/" + articleId + ".html");
            if (!articleId.matches("[A-Za-z0-9_-]+") || !file.isFile()) {
                return "<html><head><meta charset=\"utf-8\"><title>文章不存在</title></head>"
                        + "<body><p>文章不存在</p></body></html>";
            }
            return StandInServer.seed("pages/" + articleId + ".html");
        });
    }

    private static void checkSms(Accounts accounts, StandInServer.Request request) {
        if (!accounts.checkSms(request.need("mobile"), request.need("smsYzm").trim())) {
            throw new StandInServer.Failure(502, "验证码错误");
        }
    }
}
