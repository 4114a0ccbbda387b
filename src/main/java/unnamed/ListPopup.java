package unnamed;

import android.content.Context;

import androidx.appcompat.widget.ListPopupWindow;

/** A popup list window; modal ones are left alone when the anchor moves. */
public class ListPopup extends ListPopupWindow {
    public boolean modal;

    public ListPopup(Context context) {
        super(context);
    }
}
