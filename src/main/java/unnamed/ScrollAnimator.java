package unnamed;

/** The timing of an auto-scroll: ramps up from startTime and down after stopTime. */
public abstract class ScrollAnimator {
    public long startTime;
    public long stopTime;
    public long deltaTime;
    public float stopValue;
    public float targetVelocityY;
    public int effectiveRampDown;

    /** The scroll speed factor, from 0 to 1, at the given animation time. */
    public abstract float getValueAt(long currentTime);
}
