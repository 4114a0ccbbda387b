package unnamed

/** What went wrong in a Google sign-in attempt; picks the message and the ErrorAction. */
enum class SignInError {
    NO_ACCOUNT,
    CANCELLED,
    PLAY_SERVICES,
    NETWORK,
    OTHER,
}
