// Stands in for the app's backend's member store: accounts, login tokens and SMS codes.
package stubs.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in backend's members: accounts, the token of each one's latest login, and the SMS codes sent
 * (kept and logged, never sent). Field names are those of the app's Bean.VipVo_Entity.
 */
public class Accounts {
    public static class Account {
        public String vipId;
        public String token;
        public String mobile;
        public transient String password;
        public String nick;
        public Integer sex;
        public Date birthday;
        public String icon = "";
        public int type = 1;                 // 1 patient, 2 doctor
        public Integer service_type = 1;
        public long vip_time;
        public int vip_status;               // 0 = no valid package
        public double left_min, left_max, right_min, right_max;
        public double left_min_val, left_max_val, right_min_val, right_max_val;
        public long test_time;
        public int left_volume, right_volume;
        public int need_evaluate;
        public int play_sec;
        public String code;
        public Date reg_time;
        public long last_login;
        public String addr = "", addrName = "", addrMt = "";
        public String hospital_name, titles;  // doctors
        public transient String doctorId;    // a patient's bound doctor
    }

    private final Map<String, Account> byId = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Random random = new Random();

    public synchronized Account create(String mobile, String password, String nick) {
        if (byMobile(mobile) != null) {
            throw new StandInServer.Failure(502, "该手机号已注册!");
        }
        Account account = new Account();
        account.vipId = String.valueOf(100000 + byId.size() + 1);
        account.code = "VIP" + account.vipId;
        account.mobile = mobile;
        account.password = password;
        account.nick = nick;
        account.reg_time = new Date();
        byId.put(account.vipId, account);
        return account;
    }

    public synchronized Account byMobile(String mobile) {
        for (Account account : byId.values()) {
            if (account.mobile.equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account byId(String vipId) {
        return byId.get(vipId);
    }

    public synchronized List<Account> all() {
        return new ArrayList<>(byId.values());
    }

    /** Checks the password and gives the account a new token; the previous token then answers 403. */
    public synchronized Account login(String mobile, String password) {
        Account account = byMobile(mobile);
        if (account == null) {
            throw new StandInServer.Failure(502, "该手机号未注册!");
        }
        if (!account.password.equals(password)) {
            throw new StandInServer.Failure(502, "密码错误!");
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.last_login = System.currentTimeMillis();
        return account;
    }

    /** The member named by vipId and vipToken; 403 when the token is not the latest one. */
    public synchronized Account auth(StandInServer.Request request) {
        Account account = byId.get(request.get("vipId"));
        if (account == null || account.token == null || !account.token.equals(request.get("vipToken"))) {
            throw new StandInServer.Failure(403, "该账户已在其他设备登录,请重新登录!");
        }
        return account;
    }

    /** Makes and keeps a 6-digit code for the phone; it is printed to the log instead of being sent. */
    public synchronized String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        StandInServer.get().log("SMS to " + mobile + ": " + code);
        return code;
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** True when the code is the last one sent to the phone. */
    public synchronized boolean checkSms(String mobile, String code) {
        return code != null && code.equals(smsCodes.get(mobile));
    }
}
