/*
 * RecyclerView adapter base with a nested Observable; its notifyChanged asks the enclosing adapter
 * to rebind every row.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView.Adapter; observable.notifyChanged() is notifyDataSetChanged(). */
public abstract class RowAdapter extends RecyclerView.Adapter<RowHolder> {
    public final Observable observable = new Observable();

    public final class Observable {
        public final void notifyChanged() {
            notifyDataSetChanged();
        }
    }
}
