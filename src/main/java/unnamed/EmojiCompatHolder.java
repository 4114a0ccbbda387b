package unnamed;

import androidx.emoji2.text.EmojiCompat;

/** The app's configured EmojiCompat (null while none is configured), as the emoji watcher uses it. */
public final class EmojiCompatHolder {
    public static volatile EmojiCompatHolder instance = EmojiCompat.isConfigured() ? new EmojiCompatHolder(EmojiCompat.get()) : null;

    private final EmojiCompat emojiCompat;

    private EmojiCompatHolder(EmojiCompat emojiCompat) {
        this.emojiCompat = emojiCompat;
    }

    /** Throws IllegalStateException while EmojiCompat is not configured, as EmojiCompat.get does. */
    public static EmojiCompatHolder get() {
        EmojiCompatHolder holder = instance;
        if (holder == null) {
            holder = new EmojiCompatHolder(EmojiCompat.get());
            instance = holder;
        }
        return holder;
    }

    public CharSequence process(CharSequence text, int start, int end) {
        return emojiCompat.process(text, start, end);
    }

    public int getLoadState() {
        return emojiCompat.getLoadState();
    }

    public void registerCallback(EmojiSpanWatcher callback) {
        emojiCompat.registerInitCallback(callback);
    }
}
