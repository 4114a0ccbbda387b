package unnamed;

/** The protobuf runtime's support singleton, loaded before the registry is looked up. */
public final class RegistrySupport {
    public static final RegistrySupport INSTANCE = new RegistrySupport();

    private RegistrySupport() {
    }
}
