package unnamed;

/** A pending change of one row, from its old holder. */
public final class ChangeInfo {
    public final RowHolder oldHolder;

    public ChangeInfo(RowHolder oldHolder) {
        this.oldHolder = oldHolder;
    }
}
