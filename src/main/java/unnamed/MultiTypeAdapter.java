/*
 * Feeds a RecyclerView one of two row kinds, fixed by the constructor used. Notification rows
 * (viewType 0) come from NotificationItem objects, with a Set of highlighted ids. Vehicle rows
 * (viewType 1) come from DeviceRecord objects, with a Map from vehicle id to VehicleTheme. The
 * constructor also fixes the host callback type and the layout onCreateViewHolder inflates, and
 * the casts in onBindViewHolder rely on all of these matching. items starts empty and lookup
 * starts as an empty placeholder until replaced.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensavik.vision.R;
import com.fensavik.vision.ui.CenteredEmojiTextView;
import com.fensavik.vision.ui.NotificationsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

public final class MultiTypeAdapter extends RowAdapter {

    public final int viewType;
    public final FuelCallback host;
    public final ArrayList items;
    /**
     * Holds a Set for viewType 0 and a Map for viewType 1. onBindViewHolder casts it on that
     * basis, so replacing it with the other kind throws.
     */
    public Object lookup;

    public MultiTypeAdapter(ActivityResultHandler callback) {
        super();
        this.viewType = 1;
        this.host = callback;
        this.items = new ArrayList<>();
        this.lookup = EmptyMapHolder.INSTANCE;
    }

    public MultiTypeAdapter(NotificationActionHandler callback) {
        super();
        this.viewType = 0;
        this.host = callback;
        this.items = new ArrayList<>();
        this.lookup = EmptySetHolder.INSTANCE;
    }

    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0: {
                return this.items.size();
            }
            default: {
                return this.items.size();
            }
        }
    }

    @Override
    public final void onBindViewHolder(RowHolder object, int n) {
        String timeText = "";
        ArrayList items = this.items;
        FuelCallback host = this.host;
        if (this.viewType == 0) {
            NotificationViewHolder holder = (NotificationViewHolder) object;
            NotificationItem item = (NotificationItem) items.get(n);
            boolean highlighted = ((Set) this.lookup).contains(item.id);
            NotificationActionHandler handler = (NotificationActionHandler) host;
            TextView messageView = holder.messageView;
            String message = item.message;
            TextView iconView = holder.iconView;
            TimeZone zone = NotificationsActivity.KOLKATA_ZONE;
            String icon;
            // Each known type string maps to fixed icon text, and FUEL_LOW and FUEL_DROP share one
            // icon. Unknown types get the default icon. type must be non-null, because a switch on
            // a null String throws NullPointerException.
            switch (item.type) {
                case "ENGINE":
                    icon = "\u26d4";
                    break;
                case "FUEL_LOW":
                    icon = "\u26fd";
                    break;
                case "RENEWAL":
                    icon = "\ud83d\udcc5";
                    break;
                case "ADMIN_MESSAGE":
                    icon = "\ud83d\udce2";
                    break;
                case "DEVICE_DISCONNECTED":
                    icon = "\ud83d\udd0c";
                    break;
                case "SPEED":
                    icon = "\ud83d\udea8";
                    break;
                case "IGNITION":
                    icon = "\ud83d\udd11";
                    break;
                case "FUEL_DROP":
                    icon = "\u26fd";
                    break;
                default:
                    icon = "\ud83d\udd14";
                    break;
            }
            iconView.setText(icon);
            holder.titleView.setText(item.title);
            messageView.setText(message);
            // A blank message is hidden with GONE (8) so the row collapses; any other message is
            // VISIBLE (0).
            messageView.setVisibility(!TextChecks.isBlank(message) ? 0 : 8);
            TextView timeView = holder.timeView;
            long timestamp = item.timestamp;
            // A timestamp of zero or less leaves timeText empty, which clears any time left over
            // from a recycled row.
            if (timestamp > 0L) {
                TimeZone displayZone = NotificationsActivity.KOLKATA_ZONE;
                Calendar then = Calendar.getInstance(displayZone);
                then.setTimeInMillis(timestamp);
                Calendar now = Calendar.getInstance(displayZone);
                Locale locale = Locale.ENGLISH;
                SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", locale);
                timeFormat.setTimeZone(displayZone);
                String time = timeFormat.format(Long.valueOf(timestamp));
                boolean sameYear = then.get(Calendar.YEAR) == now.get(Calendar.YEAR);
                // Labels compare calendar days in the display zone, not 24-hour spans: an item at
                // 23:50 seen at 00:10 reads "Yesterday". Across a year boundary sameYear is false,
                // so 31 December seen on 1 January shows the full pattern with year.
                int dayDifference = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
                if (sameYear && dayDifference == 0) {
                    timeText = "Today, " + time;
                } else if (sameYear && dayDifference == 1) {
                    timeText = "Yesterday, " + time;
                } else {
                    String pattern = sameYear ? "d MMM, h:mm a" : "d MMM yyyy, h:mm a";
                    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
                    dateFormat.setTimeZone(displayZone);
                    timeText = dateFormat.format(Long.valueOf(timestamp));
                }
            }
            timeView.setText(timeText);
            // Highlighted ids show the indicator. Others make it INVISIBLE (4), which keeps its
            // space in the layout.
            holder.indicatorView.setVisibility(!highlighted ? 4 : 0);
            holder.itemView.setOnLongClickListener(new NotificationLongClickListener(handler, item));
            return;
        }
        VehicleViewHolder holder = (VehicleViewHolder) object;
        DeviceRecord vehicle = (DeviceRecord) items.get(n);
        // A vehicle id with no map entry gives null, which falls back below to the first entry of
        // ReportCache.themes. That list must not be empty.
        VehicleTheme theme = (VehicleTheme) ((Map) this.lookup).get(((DeviceRecord) items.get(n)).id);
        ActivityResultHandler handler = (ActivityResultHandler) host;
        TextView detailView = holder.detailView;
        TextView nameView = holder.nameView;
        TextView gpsStatusView = holder.gpsStatusView;
        View itemView = holder.itemView;
        Context context = itemView.getContext();
        List themes = ReportCache.themes;
        VehicleIcon vehicleIcon = ReportCache.iconFor(context, vehicle);
        Integer drawableRes = vehicleIcon.drawableRes;
        CenteredEmojiTextView iconView = holder.iconView;
        // A drawable resource takes priority and the text is cleared. The emoji branch clears the
        // custom icon, so a recycled row keeps no old drawable.
        if (drawableRes != null) {
            iconView.setCustomIcon(context.getDrawable(drawableRes));
            iconView.setText("");
        } else {
            iconView.setCustomIcon(null);
            iconView.setText(vehicleIcon.emoji);
        }
        nameView.setText(vehicle.name);
        String details = vehicle.registrationNumber;
        if (details == null || TextChecks.isBlank(details)) {
            details = "No registration number";
        }
        if (vehicle.shared) {
            String owner = vehicle.ownerName;
            if (owner == null || TextChecks.isBlank(owner)) {
                owner = "another owner";
            }
            // Example: registration "AB12" with a blank owner name gives "AB12 · Shared by another
            // owner".
            details = details + " \u00b7 Shared by " + owner;
        }
        detailView.setText(details);
        if (theme == null) {
            theme = (VehicleTheme) ReportCache.themes.get(0);
        }
        float density = context.getResources().getDisplayMetrics().density;
        int surfaceColor = context.getColor(R.color.d_border);
        View cardView = holder.cardView;
        // GradientDrawable spaces the three stops evenly, so the base colour blends into the
        // border colour across the left half and the right half is flat.
        int[] colors = new int[]{theme.baseColor, surfaceColor, surfaceColor};
        int accentColor = theme.accentColor;
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        background.setCornerRadius(18.0f * density);
        // The 1 dp border is truncated to whole pixels and clamped to at least 1, so a density of
        // 2.625 gives 2 px. The corner radius is 18 dp.
        int strokeWidth = (int) density;
        // Accent colour at roughly one third opacity for the card border
        background.setStroke(strokeWidth < 1 ? 1 : strokeWidth, accentColor & 0xffffff | 0x55000000);
        cardView.setBackground(background);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(1);
        circle.setColor(theme.baseColor);
        // Shape 1 is GradientDrawable.OVAL. The 1.5 dp ring at a density of 2.625 gives
        // (int)3.9375 = 3 px, drawn in the full accent colour.
        int ringWidth = (int) (density * 1.5f);
        circle.setStroke(ringWidth < 1 ? 1 : ringWidth, accentColor);
        iconView.setBackground(circle);
        nameView.setTextColor(context.getColor(R.color.d_text_primary));
        detailView.setTextColor(context.getColor(R.color.d_text_secondary));
        if (vehicle.isPaired()) {
            gpsStatusView.setText("\u25cf  GPS device paired (" + vehicle.deviceId + ")");
            gpsStatusView.setTextColor(context.getColor(R.color.d_success));
        } else {
            gpsStatusView.setText("\u25cb  No GPS device paired yet");
            gpsStatusView.setTextColor(context.getColor(R.color.d_error));
        }
        // Listener kind 8 carries the handler and vehicle. Setting it on every bind replaces the
        // listener of a recycled row.
        itemView.setOnClickListener(new ActionClickListener(8, handler, vehicle));
    }

    @Override
    public final RowHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (this.viewType) {
            case 0: {
                // The type argument is ignored, and the layout follows the adapter's fixed
                // viewType. attachToRoot false leaves attaching to the RecyclerView.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification, viewGroup, false);
                return new NotificationViewHolder(Objects.requireNonNull(view));
            }
            default: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vehicle, viewGroup, false);
                return new VehicleViewHolder(Objects.requireNonNull(view));
            }
        }
    }
}
