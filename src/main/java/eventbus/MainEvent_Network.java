/*
 * Immutable event: the flag is set once in the constructor and is only read after that.
 */
package eventbus;

/**
 * 网络状态变化: getValue() 为 true 表示已接入网络
 */
public class MainEvent_Network extends Event {
    private boolean value;

    public MainEvent_Network(String msg, int what, boolean value) {
        super(msg, what);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
