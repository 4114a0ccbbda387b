package unnamed;

import android.view.View;

/** A long press on an inbox row hands its item to the screen's handler. */
public final class NotificationLongClickListener implements View.OnLongClickListener {
    public final NotificationActionHandler handler;
    public final NotificationItem item;

    public NotificationLongClickListener(NotificationActionHandler handler, NotificationItem item) {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        handler.invoke(item);
        return true;
    }
}
