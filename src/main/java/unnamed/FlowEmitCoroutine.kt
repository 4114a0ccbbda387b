package unnamed

suspend fun EventSource.emit(sample: Sample) {
    // Samples are wrapped in SampleEvent. Requests are passed on as they are.
    events.collect(SampleEvent(sample))
}

suspend fun EventSource.emit(request: RequestSpec) {
    events.collect(request)
}
