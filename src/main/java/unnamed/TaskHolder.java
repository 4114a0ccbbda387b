package unnamed;

/** The client settings handed to a Play services client. */
public final class TaskHolder {
}
