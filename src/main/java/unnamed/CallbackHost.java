package unnamed;

/** The host given to AlarmSchedulerTask's second constructor; the task does not keep it. */
public final class CallbackHost {
}
