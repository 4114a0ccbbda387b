package unnamed;

/** A stored installation: its registration status and its installation id (FID). */
public final class InstallationEntry {
    public final int status;
    public final String fid;

    public InstallationEntry(int status, String fid) {
        this.status = status;
        this.fid = fid;
    }
}
