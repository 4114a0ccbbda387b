package unnamed;

/** The permissions request contract (kind 1 of d2). */
public final class PermissionContract extends d2 {
    public PermissionContract(int kind) {
        super(kind);
    }
}
