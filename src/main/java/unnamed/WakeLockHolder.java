package unnamed;

/** A counted wake lock; a timeout force-releases it. */
public abstract class WakeLockHolder {
    public final Object lock = new Object();
    public final String tag;
    public int refCount;

    public WakeLockHolder(String tag) {
        this.tag = tag;
    }

    public abstract boolean isHeld();

    /** Drops one hold. */
    public abstract void release();

    /** Releases the platform lock once the count reaches zero. */
    public abstract void finishRelease();
}
