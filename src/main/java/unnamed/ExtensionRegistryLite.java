/*
 * Resolves one process-wide registry lazily. The first call looks for a known factory class and
 * reflectively calls its static getEmptyRegistry. If that class is absent or the call fails, it
 * falls back to the shared empty instance. The result is cached so later calls reuse it.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class ExtensionRegistryLite {

    public static volatile ExtensionRegistryLite globalInstance;
    public static final ExtensionRegistryLite emptyInstance;

    static {
        ExtensionRegistryLite registry = new ExtensionRegistryLite();
        Map map = Collections.EMPTY_MAP;
        emptyInstance = registry;
    }

    public static ExtensionRegistryLite getGlobalRegistry() {
        // reading the singleton makes sure its class is initialised first
        RegistrySupport support = RegistrySupport.INSTANCE;
        ExtensionRegistryLite extensionRegistry = globalInstance;
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second read inside the lock stops two first callers from building different registries.
        if (extensionRegistry == null) {
            synchronized (ExtensionRegistryLite.class) {
                extensionRegistry = globalInstance;
                if (extensionRegistry == null) {
                    extensionRegistry = null;
                    Class cls = RegistryLookup.factoryClass;
                    if (cls != null) {
                        try {
                            // Any reflection failure is swallowed here and leaves the value null,
                            // so the empty instance is used instead.
                            Object invoke = cls.getDeclaredMethod("getEmptyRegistry", new Class[0]).invoke(null, new Object[0]);
                            extensionRegistry = (ExtensionRegistryLite) invoke;
                        } catch (Exception unused) {
                        }
                    }
                    if (extensionRegistry == null) {
                        extensionRegistry = emptyInstance;
                    }
                    // Once cached, the registry is never resolved again, even if the factory class
                    // becomes available later.
                    globalInstance = extensionRegistry;
                }
            }
        }
        return extensionRegistry;
    }
}
