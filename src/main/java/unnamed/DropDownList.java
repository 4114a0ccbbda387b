package unnamed;

import android.content.Context;
import android.widget.ListView;

/** The list inside a drop-down popup; a pending hover update refreshes its drawable state. */
public class DropDownList extends ListView {
    public Runnable hoverRunnable;

    public DropDownList(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
