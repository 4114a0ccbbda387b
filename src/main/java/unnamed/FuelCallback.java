package unnamed;

import kotlin.jvm.functions.Function1;

/** A one-argument kotlin function (Function1). */
public interface FuelCallback extends Function1<Object, Object> {
}
