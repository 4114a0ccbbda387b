package unnamed;

/** An enum constant with an explicit wire code. */
public interface EventCode {
    int getValue();
}
