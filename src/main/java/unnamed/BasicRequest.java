package unnamed;

/**
 * A BaseRequest with no behaviour of its own; the no-argument form passes no cache config.
 */
public final class BasicRequest extends BaseRequest {
    public BasicRequest() {
    }

    public BasicRequest(ResponseCacheConfig responseCacheConfig) {
        super(responseCacheConfig);
    }
}
