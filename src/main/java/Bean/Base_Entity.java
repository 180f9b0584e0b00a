/*
 * Base for response objects: it holds a numeric status code and an optional message, and
 * getMessage falls back to a fixed description of the code when no message was set.
 */
package Bean;

import com.dalralio.music1.utils.StringUtils;

import java.io.Serializable;

/**
 * Base_Entity实体对象
 *
 */
public class Base_Entity implements Serializable {

    private static final long serialVersionUID = 6298976385983467084L;
    protected String message;
    protected int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Codes 200, 202, 403 and 502 map to fixed texts; any other code, including the unset default
     * 0, gets the unknown-status text.
     */
    private String getStatusCodeMsg() {
        String ret = "";
        switch (statusCode) {
            case 200:
                ret = "操作成功";
                break;
            case 202:
                ret = "参数错误. 通常由调用接口传入的参数不正确引起的失败. 可以通过message获取失败原因";
                break;
            case 403:
                ret = "未授权. 通常由当前用户身份信息验证失败导致的错误. 可以通过message获取失败原因";
                break;
            case 502:
                ret = "操作失败. 可以通过msg获取失败原因";
                break;
            default:
                ret = "状态未知";
                break;
        }
        return ret;
    }

    public String getMessage() {
        // If StringUtils.isBlank reports the message blank, the status text is returned instead;
        // for example, code 403 with no message returns the 403 text.
        if (StringUtils.isBlank(message)) {
            return getStatusCodeMsg();
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
