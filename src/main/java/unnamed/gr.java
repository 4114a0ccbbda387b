package unnamed;

/** A feature an API call needs from Play services. */
public final class gr {
}
