package unnamed;

/** Hears when a group of animators starts and when the last of them ends. */
public interface AnimationEndCallback {
    void onAnimationStart();

    void onAnimationEnd();
}
