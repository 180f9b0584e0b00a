package eventbus;

/**
 * 账户异地登录, 被迫下线: 收到后各界面 finish 并退出
 */
public class MainEvent_ExitApp extends Event {
    public MainEvent_ExitApp(String msg, int what) {
        super(msg, what);
    }
}
