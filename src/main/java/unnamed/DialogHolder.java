package unnamed;

/** The tone dialog's holder; the same Ref as ToneSelection, which the row clicks cast it to. */
public final class DialogHolder extends ToneSelection {
}
