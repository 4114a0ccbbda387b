/*
 * Applies its alpha to the drawable of the layout's first child, which must be an ImageView
 * holding a drawable.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Fades the progress spinner's alpha in a straight line from startAlpha to endAlpha over the animation.
 */
public final class RefreshAlphaAnimation extends Animation
{
    public final SwipeRefreshLayout layout;
    public final int startAlpha;
    public final int endAlpha;
    
    public RefreshAlphaAnimation(final SwipeRefreshLayout layout, final int startAlpha, final int endAlpha) {
        super();
        this.layout = layout;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }
    
    /**
     * Linear blend truncated to int. For example, start 76, end 255 and time 0.5 give 76 + 179 ×
     * 0.5 = 165.5, which becomes 165.
     */
    @Override
    public final void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        ((android.widget.ImageView) this.layout.getChildAt(0)).getDrawable().setAlpha((int)(this.startAlpha + (this.endAlpha - this.startAlpha) * interpolatedTime));
    }
}
