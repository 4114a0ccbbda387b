package unnamed

/** Cancellation of the calling coroutine: rethrown, never answered with a fallback request. */
typealias FatalRequestException = kotlin.coroutines.cancellation.CancellationException
