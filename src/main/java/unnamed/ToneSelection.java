package unnamed;

/** A holder a lambda captures and writes later (kotlin's Ref.ObjectRef): here the tone dialog. */
public class ToneSelection {
    public Object dialog;
}
