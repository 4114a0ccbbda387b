package unnamed;

import android.animation.ValueAnimator;

/** A fast-scroll bar's show/hide animation and its state (1 shown, 2 fading in, 3 fading out). */
public final class ScrollbarFader {
    public final ValueAnimator fadeAnimator;
    public int animationState;

    public ScrollbarFader(ValueAnimator fadeAnimator) {
        this.fadeAnimator = fadeAnimator;
    }
}
