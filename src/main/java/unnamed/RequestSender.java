package unnamed;

/** A transport that sends requests (the callback's send was removed with its unit). */
public interface RequestSender {
}
