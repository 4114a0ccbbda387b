package unnamed

/**
 * The Terms & Conditions (GET public/terms): version, effective date, the text blocks and whether
 * this is the last downloaded copy because the server could not be reached.
 */
class TermsDocument(
    @JvmField val version: String,
    @JvmField val effective: String,
    @JvmField val blocks: List<TermsBlock>,
    usedOfflineCopy: Boolean,
) {
    @JvmField val fromCache: Boolean = usedOfflineCopy

    /** The line under the terms: version and effective date, each left out when blank. */
    val footer: String
        get() = listOfNotNull(
            version.takeIf { it.isNotBlank() }?.let { "Version $it" },
            effective.takeIf { it.isNotBlank() }?.let { "Effective $it" },
        ).joinToString(" · ")
}
