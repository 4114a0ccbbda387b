package unnamed

suspend fun launchServiceStep(repository: AuthRepository) {
    repository.start()
}

suspend fun collectServiceState(repository: AuthRepository) {
    val lh = repository.channelHolder
    (lh.completion as CompletionSignal).await()
    val executor = repository.versionSource()
    val published = executor.updates
    // Keep only the most recent update while the collector is busy
    val shared = if (published is FusibleSource) {
        published.fuse(EmptyContext, 0, OverflowPolicy.DROP_OLDEST)
    } else {
        BufferedFlow(published, EmptyContext, 0, OverflowPolicy.DROP_OLDEST)
    }
    shared.collect(DataStoreEmitter(1, repository))
}

suspend fun fetchServiceResult(repository: AuthRepository): Result {
    val state = repository.stateHolder
    // An existing failure is returned without attempting initialization again.
    if (state.current() is FailureState) return state.current()
    try {
        repository.initialize()
    } catch (e: Throwable) {
        // An initialization error becomes a failure result with code -1.
        return ResultFailure(e, -1)
    }
    return repository.readState(false)
}

suspend fun fetchServiceValue(activity: ScopeHolder): Any? {
    val engine = activity.source
    val hash = (engine.delegate as FlowProvider).flow()
    val hotel = firstOrNullOf(hash) as Snapshot?
    return if (hotel != null) hotel.contents() else Empty
}
