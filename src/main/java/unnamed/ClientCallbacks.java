package unnamed;

import java.util.HashMap;
import java.util.Map;

/** A connected client's registry of pending listener registrations, keyed by listener key. */
public final class ClientCallbacks {
    public final Map registry = new HashMap();
}
