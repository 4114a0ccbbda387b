package unnamed;

/** A pending move of one row. */
public final class MoveInfo {
    public final RowHolder holder;

    public MoveInfo(RowHolder holder) {
        this.holder = holder;
    }
}
