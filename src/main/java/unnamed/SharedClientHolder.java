package unnamed;

public final class SharedClientHolder {
    /**
     * Single shared client, created once when the class loads.
     */
    public static final SharedClientHolder INSTANCE = new SharedClientHolder();

    public final ResourceClient client;

    public SharedClientHolder() {
        AppConstants appConstants = new AppConstants();
        client = new ResourceClient(appConstants);
    }

}
