/*
 * Finds the views of one vehicle row once, when the holder is built, so each bind can fill the
 * card, icon, name, detail and GPS status without searching the layout again.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.fensavik.vision.R;
import com.fensavik.vision.ui.CenteredEmojiTextView;

// One row of the dashboard's vehicle list (item_vehicle).
public final class VehicleViewHolder extends RowHolder {
    public final View cardView;
    public final CenteredEmojiTextView iconView;
    public final TextView nameView;
    public final TextView detailView;
    public final TextView gpsStatusView;

    public VehicleViewHolder(View itemView) {
        super(itemView);
        this.cardView = itemView.findViewById(R.id.vehicleCard);
        // The row layout must use a CenteredEmojiTextView here, or this cast throws
        // ClassCastException.
        this.iconView = (CenteredEmojiTextView) itemView.findViewById(R.id.vehicleIcon);
        this.nameView = (TextView) itemView.findViewById(R.id.vehicleName);
        this.detailView = (TextView) itemView.findViewById(R.id.vehicleDetail);
        this.gpsStatusView = (TextView) itemView.findViewById(R.id.vehicleGpsStatus);
    }
}
