package unnamed;

/** The photo picker contract (kind 0 of d2). */
public final class PickerContract extends d2 {
    public PickerContract(int kind) {
        super(kind);
    }
}
