/*
 * Run for one queued batch, it jumps every row in the batch straight to its final look and reports
 * each as finished to the animator, then empties the batch and removes it from the animator's list
 * for that phase.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

/** Ends one phase of queued row animations (0 moves, 1 changes, 2 additions) at their end state. */
public final class PendingAnimationRunner implements Runnable {
    private final FadeRowAnimator owner;
    private final ArrayList items;
    private final int phase;

    public PendingAnimationRunner(FadeRowAnimator owner, ArrayList items, int phase) {
        this.owner = owner;
        this.items = items;
        this.phase = phase;
    }

    @Override
    public void run() {
        for (Object item : items) {
            // For a change only the old row's holder is settled.
            RowHolder holder = phase == 0 ? ((MoveInfo) item).holder : phase == 1 ? ((ChangeInfo) item).oldHolder : (RowHolder) item;
            View view = holder.itemView;
            view.setAlpha(1.0F);
            view.setTranslationX(0.0F);
            view.setTranslationY(0.0F);
            owner.dispatchAnimationFinished(holder);
        }
        items.clear();
        (phase == 0 ? owner.movesList : phase == 1 ? owner.changesList : owner.additionsList).remove(items);
    }
}
