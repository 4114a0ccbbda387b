package unnamed

/** One block of the terms text: type "title", "h", "li" or "p", and its text. */
class TermsBlock(
    @JvmField val type: String,
    @JvmField val text: String,
)
