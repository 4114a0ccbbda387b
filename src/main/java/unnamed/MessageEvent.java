/*
 * Lists message event kinds, each with a fixed integer code returned by getValue().
 */
package unnamed;

public enum MessageEvent implements EventCode {
    UNKNOWN_EVENT(0),
    MESSAGE_DELIVERED(1),
    MESSAGE_OPEN(2);

    public final int value;

    private MessageEvent(int i) {
        this.value = i;
    }

    @Override
    public final int getValue() {
        return value;
    }
}
