package eventbus;

/**
 * EventBus 事件基类: 各 onEventMainThread(Event) 按子类区分处理
 */
public class Event {
    private String msg;
    private int what;

    public Event(String msg, int what) {
        this.msg = msg;
        this.what = what;
    }
}
