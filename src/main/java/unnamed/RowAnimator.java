package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView item animator. */
public abstract class RowAnimator extends RecyclerView.ItemAnimator {
}
