package unnamed

internal suspend fun AuthRepository.retryOutcome(): OutcomePair {
    // Any throwable becomes a FailureOutcome and advances the backoff.
    val outcome = try {
        fetchToken(true)
    } catch (error: Throwable) {
        // Record the failure with the backoff tracker and keep its attempt count.
        val attempt = backoff.scheduleAfterFailure()
        FailureOutcome(error, attempt)
    }
    return OutcomePair(outcome, true)
}
