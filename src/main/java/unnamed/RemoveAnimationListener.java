/*
 * Follows one row's fade-out for its FadeRowAnimator owner. The start is reported to the owner. At
 * the end the listener detaches, the view's alpha goes back to 1, finish is reported and the
 * holder leaves the owner's removeAnimations set.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/** Reports a row's fade-out to the item animator and restores the view when it ends. */
public final class RemoveAnimationListener extends AnimatorListenerAdapter {
    private final FadeRowAnimator owner;
    private final RowHolder holder;
    private final ViewPropertyAnimator animation;
    private final View view;

    public RemoveAnimationListener(FadeRowAnimator owner, RowHolder holder, ViewPropertyAnimator animation, View view) {
        this.owner = owner;
        this.holder = holder;
        this.animation = animation;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        owner.dispatchAnimationStarted(holder);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Clears the listener first, because a view's ViewPropertyAnimator is reused; a later
        // animation on the same view would otherwise fire these callbacks again.
        animation.setListener(null);
        // Restores full opacity so that a recycled view does not stay faded when it is bound to a
        // new row.
        view.setAlpha(1.0F);
        owner.dispatchAnimationFinished(holder);
        owner.removeAnimations.remove(holder);
    }
}
