package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

/** A spinner's drop-down list, sized to the spinner that owns it. */
public class DropdownPopup extends ListPopup {
    public final View ownerView;
    public final Rect visibleRect = new Rect();

    public DropdownPopup(Context context, View ownerView) {
        super(context);
        this.ownerView = ownerView;
    }

    /** The list is as wide as the owner's content area. */
    public void computeContentWidth() {
        setContentWidth(ownerView.getWidth() - ownerView.getPaddingLeft() - ownerView.getPaddingRight());
    }

    /** Shows the list with the owner's text direction and alignment. */
    public void show(int textDirection, int textAlignment) {
        show();
        ListView list = getListView();
        if (list != null) {
            list.setTextDirection(textDirection);
            list.setTextAlignment(textAlignment);
        }
    }
}
