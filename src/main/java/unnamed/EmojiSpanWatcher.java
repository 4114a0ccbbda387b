package unnamed;

import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.WeakReference;

/** Once EmojiCompat has loaded, reprocesses the field's whole text into emoji spans. */
public final class EmojiSpanWatcher extends EmojiCompat.InitCallback {
    private final WeakReference<EditText> editText;

    public EmojiSpanWatcher(EditText editText) {
        this.editText = new WeakReference<>(editText);
    }

    @Override
    public void onInitialized() {
        EmojiEditTextWatcher.reprocessText(editText.get(), 1);
    }
}
