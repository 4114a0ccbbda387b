package unnamed;

/** The messaging service's companion object; it holds nothing of its own. */
public final class MessagingCompanion {
}
