/*
 * Responds to a layout pass in one of three ways, chosen by kind. Kind 0 opens a spinner's popup
 * once and then unregisters. Kind 1 keeps a dropdown popup shown only while its owner view is
 * attached and visible. Kind 2 re-shows every open non-modal cascading submenu while its anchor is
 * shown, and dismisses the popup once the anchor is hidden.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public final class GlobalLayoutDispatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * 0 expects a SpinnerCompat, 1 a DropdownPopup, 2 a CascadingPopup. Any other value does
     * nothing.
     */
    public final int kind;
    public final Object target;

    public GlobalLayoutDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.kind) {
            case 0: {
                SpinnerCompat spinner = (SpinnerCompat) this.target;
                if (!spinner.getInternalPopup().isShowing()) {
                    spinner.popup.show(spinner.getTextDirection(), spinner.getTextAlignment());
                }
                ViewTreeObserver observer = spinner.getViewTreeObserver();
                if (observer != null) {
                    // Removing this listener makes case 0 fire only once, so later layouts do not
                    // reopen the popup.
                    observer.removeOnGlobalLayoutListener(this);
                }
                return;
            }
            case 1: {
                DropdownPopup popup = (DropdownPopup) this.target;
                View view = popup.ownerView;
                // getGlobalVisibleRect fills visibleRect and returns false when the owner is
                // entirely clipped, so the popup is dismissed instead of re-measured.
                if (view.isAttachedToWindow() && view.getGlobalVisibleRect(popup.visibleRect)) {
                    popup.computeContentWidth();
                    popup.show();
                } else {
                    popup.dismiss();
                }
                return;
            }
            case 2: {
                CascadingPopup popup = (CascadingPopup) this.target;
                ArrayList showingMenus = popup.showingMenus;
                if (popup.isShowing() && showingMenus.size() > 0) {
                    int n = 0;
                    // A modal first menu leaves every window as it is. Otherwise each showing
                    // window is re-shown after the layout.
                    if (!((CascadingMenuInfo) showingMenus.get(0)).window.modal) {
                        View view = popup.shownAnchor;
                        if (view != null && view.isShown()) {
                            int size = showingMenus.size();
                            while (n < size) {
                                Object info = showingMenus.get(n);
                                n++;
                                ((CascadingMenuInfo) info).window.show();
                            }
                        } else {
                            popup.dismiss();
                        }
                    }
                }
                return;
            }
        }
    }
}
