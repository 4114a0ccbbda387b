package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlinx.coroutines.CoroutineScope;

/** kotlinx launch (p), kotlin listOf and the function-arity check. */
public final class lo0 {
    private lo0() {
    }

    /** launch(scope, context, block) with the default start; mask bit 0 means the default context. */
    public static zj0 p(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        return new zj0(KotlinHelpers.launch(scope, context, block, mask));
    }

    public static List listOfSingle(Object element) {
        return CollectionsKt.listOf(element);
    }

    public static void checkArity(int arity, Object function) {
        TypeIntrinsics.beforeCheckcastToFunctionOfArity(function, arity);
    }
}
