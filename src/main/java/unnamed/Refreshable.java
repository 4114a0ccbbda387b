package unnamed;

import kotlin.jvm.functions.Function0;

/** A no-argument callback (kotlin's Function0) run when stored data changed. */
public interface Refreshable extends Function0<Object> {
}
