/*
 * Three unrelated roles share this class: empty listener callbacks, a suspend lambda that loads
 * the dashboard's vehicles, and static forwards to ContextCompat and Kotlin's Random. The lambda
 * starts through invoke. invoke builds a fresh copy with create and runs that copy's
 * invokeSuspend. The label field records that the body has begun, so a later resume hands the
 * result back instead of starting a second load.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.fensavik.vision.ui.DashboardActivity;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.random.RandomKt;

/**
 * One class, three shapes: the no-op base of the animation listeners (the no-argument
 * constructor); kind 1, the dashboard's vehicle load as a suspend lambda; and static helpers of
 * ContextCompat and kotlin's Random.
 */
public class AnimationListenerBase extends CoroutineLambda implements Function2<Object, Object, Object> {
    private final DashboardActivity activity;
    private final int kind;
    /**
     * This is 0 until the body has started. After that, invokeSuspend returns the resumed result
     * rather than calling loadVehicles again.
     */
    private int label;

    public AnimationListenerBase() {
        super(0, null);
        this.activity = null;
        this.kind = 0;
    }

    /**
     * The arity of 2 matches Function2. The activity and kind are carried into every copy that
     * create makes.
     */
    public AnimationListenerBase(DashboardActivity activity, Continuation<Object> completion, int kind) {
        super(2, completion);
        this.activity = activity;
        this.kind = kind;
    }

    public void onAnimationStart() {
    }

    public void onAnimationEnd() {
    }

    public void onAnimationCancel() {
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // Each invocation runs on a new instance from create, so label starts at 0 for every call,
        // whatever state this object holds.
        return ((AnimationListenerBase) create((Continuation<Object>) completion, scope)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public Continuation<Object> create(Continuation<Object> completion, Object value) {
        return new AnimationListenerBase(activity, completion, kind);
    }

    /** Kind 1: loads the account's vehicles into the dashboard list. */
    @Override
    public Object invokeSuspend(Object result) {
        Results.throwOnFailure(result);
        if (label != 0) {
            return result;
        }
        label = 1;
        // Whatever loadVehicles returns goes straight back to the caller. If the frame is resumed,
        // label 1 sends the resumed result out unchanged.
        return DashboardRefreshCoroutineKt.loadVehicles(activity, this);
    }

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return ContextCompat.registerReceiver(context, receiver, filter, flags);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int randomInt(NumberRange range) {
        // Draws from the random object held by DefaultRandom.instance, within the wrapped range.
        return RandomKt.nextInt(DefaultRandom.instance.random, range.range);
    }
}
