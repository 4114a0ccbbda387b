package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.TimeoutKt;

/** kotlinx launch and withTimeoutOrNull, and kotlin listOf. */
public final class KotlinHelpers {
    private KotlinHelpers() {
    }

    /** launch(scope, context, block) with the default start; mask bit 0 means the default context. */
    @SuppressWarnings("unchecked")
    public static Job launch(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        return BuildersKt.launch(scope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context,
                CoroutineStart.DEFAULT, block);
    }

    /** withTimeoutOrNull for a state machine: the block's value, null on timeout, or COROUTINE_SUSPENDED. */
    @SuppressWarnings("unchecked")
    public static Object runWithTimeout(long timeMillis, Function2 block, Continuation continuation) {
        return TimeoutKt.withTimeoutOrNull(timeMillis, block, continuation);
    }

    public static List listOf(Object element) {
        return CollectionsKt.listOf(element);
    }
}
