package unnamed;

import kotlin.jvm.functions.Function1;

/** The completion a credential request hands its result to (a kotlin function of one argument). */
public interface TaskCompleter extends Function1<Object, Object> {
}
