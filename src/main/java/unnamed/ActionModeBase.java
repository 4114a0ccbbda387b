/*
 * Abstract contract for a contextual action mode. Subclasses supply its menu, menu inflater,
 * title, subtitle and optional custom view, and they end or refresh the mode through finish and
 * invalidate. The two public fields are plain state that no method declared here reads or writes.
 */
package unnamed;

import android.view.MenuInflater;
import android.view.View;

public abstract class ActionModeBase
{
    public boolean focusable;
    public Object token;

    public abstract void finish();

    public abstract View getCustomView();

    public abstract ActionMenu getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract CharSequence getSubtitle();

    public abstract CharSequence getTitle();

    public abstract void invalidate();

    public abstract boolean isFocusable();

    public abstract void setCustomView(View view);

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setSubtitleRes(int resId);

    public abstract void setTitle(CharSequence title);

    public abstract void setTitleOptional(boolean titleOptional);

    public abstract void setTitleRes(int resId);
}
