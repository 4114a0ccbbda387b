/*
 * Looks up the views of one notification row once, when the holder is made, so binding a row
 * reuses these references instead of searching the layout again.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.fensavik.vision.R;

/** The views of one item_notification row. */
public final class NotificationViewHolder extends RowHolder {
    public final TextView iconView;
    public final TextView titleView;
    public final TextView messageView;
    public final TextView timeView;
    public final View indicatorView;

    public NotificationViewHolder(View view) {
        super(view);
        // findViewById gives null for an id the row's layout lacks.
        this.iconView = view.findViewById(R.id.notificationIcon);
        this.titleView = view.findViewById(R.id.notificationTitle);
        this.messageView = view.findViewById(R.id.notificationMessage);
        this.timeView = view.findViewById(R.id.notificationTime);
        this.indicatorView = view.findViewById(R.id.notificationUnreadDot);
    }
}
