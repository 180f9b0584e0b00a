// Stands in for the app's backend's doctor endpoints (vip/my_doctor, doctor_list, bind_doctor, children).
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The doctors' part of the stand-in backend: the doctors are members of type 2 made at start from the seed
 * data/doctors.json (they can log in with the seed's phone and password); a patient binds one doctor
 * (vip/bind_doctor) and sees them (vip/my_doctor); doctors are listed and searched (vip/doctor_list), and a
 * doctor lists and searches their own patients (vip/children). Field names are those of the app's
 * Bean.DoctorVo_Entity and Bean.VipVo_Entity; lists answer with the paging shape of Bean.*_P.
 */
public class DoctorApi {
    /** One seed doctor. */
    public static class Doctor {
        public String mobile;
        public String password;
        public String nick;
        public String hospital_name;
        public String titles;
        public String icon;
    }

    public DoctorApi(StandInServer server) {
        Accounts accounts = server.accounts;
        List<Doctor> seed;
        try {
            seed = StandInServer.GSON.fromJson(StandInServer.seed("doctors.json"),
                    new TypeToken<List<Doctor>>() {
                    }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Doctor doctor : seed) {
            Accounts.Account account = accounts.create(doctor.mobile, doctor.password, doctor.nick);
            account.type = 2;
            account.hospital_name = doctor.hospital_name;
            account.titles = doctor.titles;
            account.icon = doctor.icon;
        }

        server.api("vip/my_doctor", request -> {
            Accounts.Account member = accounts.auth(request);
            Accounts.Account doctor = member.doctorId == null ? null : accounts.byId(member.doctorId);
            return doctor == null ? null : doctor(doctor);
        });

        server.api("vip/doctor_list", request -> {
            accounts.auth(request);
            String keyword = request.get("keyword").trim();
            List<Map<String, Object>> found = new ArrayList<>();
            for (Accounts.Account account : accounts.all()) {
                if (account.type == 2 && (contains(account.nick, keyword) || contains(account.hospital_name, keyword)
                        || contains(account.titles, keyword) || contains(account.mobile, keyword))) {
                    found.add(doctor(account));
                }
            }
            return StandInServer.paged(found, request);
        });

        server.api("vip/bind_doctor", request -> {
            Accounts.Account member = accounts.auth(request);
            Accounts.Account doctor = accounts.byId(request.need("doctorId"));
            if (doctor == null || doctor.type != 2) {
                throw new StandInServer.Failure(502, "医生不存在");
            }
            if (member.type != 1) {
                throw new StandInServer.Failure(502, "只有患者可以绑定医生");
            }
            synchronized (accounts) {
                member.doctorId = doctor.vipId;
            }
            return null;
        });

        // the keyword comes as mobile, nick and note alike: a patient matches on phone or nick
        server.api("vip/children", request -> {
            Accounts.Account doctor = accounts.auth(request);
            if (doctor.type != 2) {
                throw new StandInServer.Failure(502, "只有医生可以查看患者");
            }
            String keyword = request.get("mobile").trim();
            List<JsonObject> found = new ArrayList<>();
            for (Accounts.Account account : accounts.all()) {
                if (doctor.vipId.equals(account.doctorId)
                        && (contains(account.mobile, keyword) || contains(account.nick, keyword))) {
                    JsonObject patient = StandInServer.GSON.toJsonTree(account).getAsJsonObject();
                    patient.remove("token");   // another member's login stays theirs
                    found.add(patient);
                }
            }
            return StandInServer.paged(found, request);
        });
    }

    private static Map<String, Object> doctor(Accounts.Account account) {
        Map<String, Object> doctor = new LinkedHashMap<>();
        doctor.put("vipId", account.vipId);
        doctor.put("nick", account.nick);
        doctor.put("icon", account.icon);
        doctor.put("hospital_name", account.hospital_name);
        doctor.put("titles", account.titles);
        return doctor;
    }

    private static boolean contains(String text, String keyword) {
        return keyword.isEmpty() || (text != null && text.contains(keyword));
    }
}
