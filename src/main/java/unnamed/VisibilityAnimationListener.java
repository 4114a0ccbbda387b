/*
 * Acts in one of two modes set by the constructor. Mode 0 wraps a ViewWrapper: it makes the view
 * visible on start and applies the stored visibility on end unless a cancel came first. Mode 1
 * wraps an AnimatorGroup: it notifies the group listener on the first start and, after every
 * animator has ended, notifies it again and resets the group.
 */
package unnamed;

public final class VisibilityAnimationListener extends AnimationListenerBase
{
    /**
     * 0 comes from the ViewWrapper constructor and 1 from the AnimatorGroup constructor.
     */
    public final int mode;
    public final Object target;
    public boolean started;
    /**
     * In mode 0 this holds the visibility to apply at end; in mode 1 it counts the animators that
     * have ended so far.
     */
    public int counter;
    
    public VisibilityAnimationListener(final AnimatorGroup target) {
        super();
        this.mode = 1;
        this.target = target;
        this.started = false;
        this.counter = 0;
    }
    
    @Override
    public final void onAnimationEnd() {
        switch (this.mode) {
            default: {
                ++this.counter;
                final AnimatorGroup animatorGroup = (AnimatorGroup)this.target;
                // With three animators, the third end makes counter 3. That fires the listener,
                // resets counter and started, and marks the group as not running.
                if (this.counter == animatorGroup.animators.size()) {
                    final AnimationEndCallback listener = animatorGroup.listener;
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                    this.counter = 0;
                    this.started = false;
                    animatorGroup.running = false;
                    break;
                }
                break;
            }
            case 0: {
                // In mode 0, started is set only by a cancel, so a cancelled animation leaves the
                // view visible.
                if (!this.started) {
                    ((ViewWrapper)this.target).view.setVisibility(this.counter);
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    public void onAnimationCancel() {
        switch (this.mode) {
            case 0: {
                // Falls through to the empty default, so mode 1 ignores cancels.
                this.started = true;
            }
            default: {}
        }
    }
    
    @Override
    public final void onAnimationStart() {
        switch (this.mode) {
            default: {
                // Only the first start among the group's animators notifies the listener until an
                // end resets the flag.
                if (!this.started) {
                    this.started = true;
                    final AnimationEndCallback listener = ((AnimatorGroup)this.target).listener;
                    if (listener != null) {
                        listener.onAnimationStart();
                    }
                    break;
                }
                break;
            }
            case 0: {
                ((ViewWrapper)this.target).view.setVisibility(0);
                break;
            }
        }
    }

    public VisibilityAnimationListener(final ViewWrapper target, final int counter) {
        super();
        this.mode = 0;
        this.target = target;
        this.counter = counter;
        this.started = false;
    }
}
