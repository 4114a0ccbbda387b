package unnamed;

public final class PooledRequest {
    public static final ObjectPool pool = new ObjectPool(20);
    public RequestNode head;
    public int size;
    public RequestNode tail;

    /**
     * Returns a pooled instance when the pool yields one, otherwise a new one. Fields of a reused
     * instance are not cleared here.
     */
    public static PooledRequest obtain() {
        PooledRequest pooledRequest = (PooledRequest) pool.acquire();
        return pooledRequest == null ? new PooledRequest() : pooledRequest;
    }
}
