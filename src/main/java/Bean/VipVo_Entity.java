/*
 * Holds one customer record as a plain serializable bean: identity and contact data, status flags,
 * per-ear minimum and maximum values, volumes, play time and address strings. Each setter stores
 * its argument unchanged and each plain getter returns the stored field, so nothing here validates
 * or converts values. The single derived value is the whole-minute play count, computed from the
 * stored seconds on every call. Instances can pass through Java serialization because the class
 * implements Serializable.
 */
package Bean;

import java.io.Serializable;
import java.util.Date;

/**
 * @describe:客户信息实体类
 */
public class VipVo_Entity implements Serializable {
    private String vipId;
    /**
     * Boxed like sex below, so it stays null until set, while the primitive fields start at 0 or
     * 0.0.
     */
    private Integer service_type;    //服务类型
    private String nick;
    /**
     * Null until set; the same holds for reg_time.
     */
    private Date birthday;
    private Integer sex;
    private String mobile;
    private String icon;
    /**
     * A primitive long, so an unset value reads as 0 rather than null; this class fixes no unit
     * for it.
     */
    private long vip_time;
    private int vip_status;//客户状态
    private int type;
    /**
     * Four bounds, a min and a max per ear, each written by its own setter; nothing in this class
     * ties a min to its max.
     */
    private double left_min;
    private double left_max;
    private double right_min;
    private double right_max;
    private long last_login;    //上次登录时间
    /**
     * Stored and returned as given, null until set.
     */
    private String token;

    /**
     * A second min/max set per ear, kept apart from left_min and its siblings above; each setter
     * writes only its own field.
     */
    private double left_min_val;    //左耳障碍量范围
    private double left_max_val;
    private double right_min_val;
    private double right_max_val;
    /**
     * Like vip_time, an unset value reads as 0.
     */
    private long test_time;
    private int left_volume;    //音量
    private int right_volume;   //音量

    /**
     * An int rather than a boolean, so any integer can be stored here.
     */
    private int need_evaluate;  //是否需要评价
    /**
     * Seconds read by getPlay_minuteEx; it is the only field another method here reads.
     */
    private int play_sec;

    private String code;    //唯一编码
    private Date reg_time;
    /**
     * Three independent address strings; setting one never changes the others.
     */
    private String addr;
    private String addrName;
    private String addrMt;


    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public Integer getService_type() {
        return service_type;
    }

    public void setService_type(Integer service_type) {
        this.service_type = service_type;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getVip_time() {
        return vip_time;
    }

    public void setVip_time(long vip_time) {
        this.vip_time = vip_time;
    }

    public int getVip_status() {
        return vip_status;
    }

    public void setVip_status(int vip_status) {
        this.vip_status = vip_status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLeft_min() {
        return left_min;
    }

    public void setLeft_min(double left_min) {
        this.left_min = left_min;
    }

    public double getLeft_max() {
        return left_max;
    }

    public void setLeft_max(double left_max) {
        this.left_max = left_max;
    }

    public double getRight_min() {
        return right_min;
    }

    public void setRight_min(double right_min) {
        this.right_min = right_min;
    }

    public double getRight_max() {
        return right_max;
    }

    public void setRight_max(double right_max) {
        this.right_max = right_max;
    }

    public long getLast_login() {
        return last_login;
    }

    public void setLast_login(long last_login) {
        this.last_login = last_login;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public double getLeft_min_val() {
        return left_min_val;
    }

    public void setLeft_min_val(double left_min_val) {
        this.left_min_val = left_min_val;
    }

    public double getLeft_max_val() {
        return left_max_val;
    }

    public void setLeft_max_val(double left_max_val) {
        this.left_max_val = left_max_val;
    }

    public double getRight_min_val() {
        return right_min_val;
    }

    public void setRight_min_val(double right_min_val) {
        this.right_min_val = right_min_val;
    }

    public double getRight_max_val() {
        return right_max_val;
    }

    public void setRight_max_val(double right_max_val) {
        this.right_max_val = right_max_val;
    }

    public long getTest_time() {
        return test_time;
    }

    public void setTest_time(long test_time) {
        this.test_time = test_time;
    }

    public int getLeft_volume() {
        return left_volume;
    }

    public void setLeft_volume(int left_volume) {
        this.left_volume = left_volume;
    }

    public int getRight_volume() {
        return right_volume;
    }

    public void setRight_volume(int right_volume) {
        this.right_volume = right_volume;
    }

    public int getNeed_evaluate() {
        return need_evaluate;
    }

    public void setNeed_evaluate(int need_evaluate) {
        this.need_evaluate = need_evaluate;
    }

    public int getPlay_sec() {
        return play_sec;
    }

    public void setPlay_sec(int play_sec) {
        this.play_sec = play_sec;
    }

    /**
     * Whole minutes by integer division, truncating toward zero: 125 s gives 2, 59 s gives 0, -61
     * s gives -1; it is computed fresh on each call, so it follows setPlay_sec without a stored
     * copy.
     */
    public int getPlay_minuteEx() {
        return getPlay_sec() / 60;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getReg_time() {
        return reg_time;
    }

    public void setReg_time(Date reg_time) {
        this.reg_time = reg_time;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAddrName() {
        return addrName;
    }

    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    public String getAddrMt() {
        return addrMt;
    }

    public void setAddrMt(String addrMt) {
        this.addrMt = addrMt;
    }
}
