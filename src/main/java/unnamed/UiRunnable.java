package unnamed;

import com.fensavik.vision.ui.TermsActivity;

// Posted runnable of the Terms screen; kind 12 runs once the loaded Terms are laid out.
public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public UiRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 12: a newly shown copy (or language) starts at the top.
        TermsActivity activity = (TermsActivity) this.target;
        activity.scroll.scrollTo(0, 0);
    }
}
