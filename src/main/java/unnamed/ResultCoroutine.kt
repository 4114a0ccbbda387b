package unnamed

/** Loads the state for [signedIn]; a failure carries the stored id when signed in, else [appWidgetId]. */
internal suspend fun fetchState(repository: AuthRepository, appWidgetId: Int, signedIn: Boolean) =
    Pair(
        try {
            repository.loadState(signedIn)
        } catch (err: Throwable) {
            FailedState(err, if (signedIn) repository.settings().selectedId() else appWidgetId)
        },
        signedIn,
    )

/** The current status with its hash, and the stored id when signed in, else [appWidgetId]. */
internal suspend fun fetchRequest(repository: AuthRepository, appWidgetId: Int, signedIn: Boolean): Request {
    val status = repository.fetchStatus()
    return Request(status, status?.hashCode() ?: 0, if (signedIn) repository.settings().selectedId() else appWidgetId)
}
