package unnamed;

/** A transport that sends requests. */
public interface RequestSender {
}
