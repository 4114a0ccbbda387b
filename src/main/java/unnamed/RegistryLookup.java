package unnamed;

/** The full-protobuf extension registry class when it is on the class path, else null. */
public final class RegistryLookup {
    public static final Class factoryClass = find();

    private RegistryLookup() {
    }

    private static Class find() {
        try {
            return Class.forName("com.google.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
