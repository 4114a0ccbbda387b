/*
 * Adds emoji processing to an EditText as the user types. Each insertion or same-size replacement
 * is passed to the shared EmojiCompatHolder when it is in state 1. In states 0 and 3 the watcher
 * instead registers an EmojiSpanWatcher with the holder. reprocessText runs the holder over the
 * whole editable and then puts the selection back. The enabled flag and the lazily created span
 * watcher are the only state this watcher keeps.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EmojiEditTextWatcher implements TextWatcher
{
    /**
     * Created on the first change seen while the holder is in state 0 or 3. The same instance is
     * then reused for every later registration.
     */
    public EmojiSpanWatcher emojiSpanWatcher;
    public final EditText editText;
    /**
     * When false, onTextChanged ignores every edit.
     */
    public boolean enabled;
    
    public EmojiEditTextWatcher(final EditText editText) {
    	super();
        this.editText = editText;
        this.enabled = true;
    }

    /**
     * Does nothing unless state is 1 and the view is non-null and attached to a window; every
     * other case exits through the labelled break.
     */
    public static void reprocessText(final EditText editText, final int state) {
        Label_0102: {
            if (state != 1 || editText == null || !editText.isAttachedToWindow()) {
                break Label_0102;
            }
            final Editable editableText = editText.getEditableText();
            // The selection is read before processing so it can be restored afterwards; a missing
            // end is reported as -1.
            final int selectionStart = Selection.getSelectionStart(editableText);
            final int selectionEnd = Selection.getSelectionEnd(editableText);
            final EmojiCompatHolder holder = EmojiCompatHolder.get();
            int length;
            // A null editable gives length 0, so processing covers an empty range.
            if (editableText == null) {
                length = 0;
            }
            else {
                length = editableText.length();
            }
            holder.process(editableText, 0, length);
            // Both ends valid restores the range; only one valid end collapses the cursor there;
            // neither valid leaves the selection untouched.
            if (selectionStart >= 0 && selectionEnd >= 0) {
                Selection.setSelection(editableText, selectionStart, selectionEnd);
            }
            else if (selectionStart >= 0) {
                Selection.setSelection(editableText, selectionStart);
            }
            else {
                if (selectionEnd < 0) {
                    break Label_0102;
                }
                Selection.setSelection(editableText, selectionEnd);
            }
            return;
        }
    }
    
    @Override
    public final void afterTextChanged(final Editable editable) {
    }
    
    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }
    
    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        final EditText editText = this.editText;
        if (editText.isInEditMode() || !this.enabled) {
            return;
        }
        if (EmojiCompatHolder.instance != null) {
            // Deletions (before greater than count) are skipped, since they add no text to
            // process.
            if (before <= count) {
                if (charSequence instanceof Spannable) {
                    final int loadState = EmojiCompatHolder.get().getLoadState();
                    // State 1 processes only the changed range; for example, start 5 and count 2
                    // processes 5 to 7. States 0 and 3 fall through to registration, and any other
                    // state returns.
                    if (loadState != 0) {
                        if (loadState != 1) {
                            if (loadState != 3) {
                                return;
                            }
                        }
                        else {
                            EmojiCompatHolder.get().process((Spannable)charSequence, start, start + count);
                            return;
                        }
                    }
                    final EmojiCompatHolder holder = EmojiCompatHolder.get();
                    if (this.emojiSpanWatcher == null) {
                        this.emojiSpanWatcher = new EmojiSpanWatcher(editText);
                    }
                    // Registration happens again on every qualifying change, always with the same
                    // watcher instance.
                    holder.registerCallback(this.emojiSpanWatcher);
                }
            }
        }
    }
}
