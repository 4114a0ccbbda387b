/*
 * Runs one of three account actions from the settings screen, chosen by caseIndex: deleting the
 * account, clearing the session and signing out, or posting a push-token update. invoke copies the
 * lambda through create and starts the copy with Unit. Each case sets label to 1 before its one
 * suspending call and, on resume, only checks that call's outcome before its closing steps.
 * Account deletion reports success or failure to the user, sign-out goes to the login screen
 * whatever happens, and the push-token case ignores errors.
 */
package unnamed

import android.content.Intent
import android.widget.Toast
import com.fensavik.vision.ui.LoginActivity
import com.fensavik.vision.ui.SettingsActivity
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import org.json.JSONObject

class SettingsAccountLambda(
    private val activity: SettingsActivity,
    continuation: Continuation2<Any?>?,
    private val caseIndex: Int,
) : CoroutineLambda(2, continuation), TwoArgFunction {
    /**
     * 0 before the suspending call and 1 while waiting on it; any other value ends in
     * illegalState.
     */
    private var label = 0
    /**
     * Holds the value passed to create; it is set to null just before the suspending call.
     */
    private var scope: Any? = null

    /**
     * The instance this is called on is not run. A fresh copy from create runs with Unit as its
     * first result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val resultSource = p1 as ResultSource?
        @Suppress("UNCHECKED_CAST")
        val continuation = p2 as Continuation2<Any?>?
        return (create(continuation, resultSource) as SettingsAccountLambda).invokeSuspend(UnitValue.INSTANCE)
    }

    /**
     * The copy keeps the activity and caseIndex, so it runs the same action with a fresh label of
     * 0.
     */
    override fun create(completion: Continuation2<Any?>?, value: Any?): Continuation2<Any?> {
        val settingsAccountLambda = SettingsAccountLambda(activity, completion, caseIndex)
        settingsAccountLambda.scope = value
        return settingsAccountLambda
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        val unit = UnitValue.INSTANCE
        when (caseIndex) {
            0 -> {
                val outcome: Any?
                if (label != 0) {
                    if (label != 1) {
                        ContinuationErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // A resumed deletion yields Unit or a Failure wrapping its error. The direct
                    // path yields the same, so the reporting below handles both alike.
                    outcome = try {
                        ResultHelper.throwOnFailure(result)
                        unit
                    } catch (th: Throwable) {
                        Failure(th)
                    }
                } else {
                    ResultHelper.throwOnFailure(result)
                    outcome = try {
                        val backendRepository = activity.backendRepository
                        scope = null
                        label = 1
                        if (suspend { backendRepository.deleteAccount() }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                            return suspended
                        }
                        unit
                    } catch (th: Throwable) {
                        Failure(th)
                    }
                }
                // Success shows a long toast, opens LoginActivity in a new task that clears the
                // old one, and finishes settings. A Failure shows the error message, or a fixed
                // text, and stays on this screen.
                if (outcome !is Failure) {
                    Toast.makeText(activity, "Your account has been deleted.", 1).show()
                    activity.startActivity(Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    activity.finish()
                }
                val error = ResultUtils.exceptionOrNull(outcome)
                if (error != null) {
                    Toast.makeText(activity, error.message ?: "Could not delete your account. Try again.", 1)
                        .show()
                }
                return unit
            }
            1 -> {
                if (label != 0) {
                    if (label != 1) {
                        ContinuationErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        ResultHelper.throwOnFailure(result)
                    } catch (th: Throwable) {
                        // The user is signed out even when clearing the session fails.
                    }
                } else {
                    ResultHelper.throwOnFailure(result)
                    // If clearing the session completes without suspending, control falls straight
                    // to the sign-out steps. Otherwise they run on resume.
                    try {
                        val backendRepository2 = activity.backendRepository
                        scope = null
                        label = 1
                        if (suspend { backendRepository2.clearSessionAndData() }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                            return suspended
                        }
                    } catch (th2: Throwable) {
                        // The user is signed out even when clearing the session fails.
                    }
                }
                // This is the same launch as in account deletion, with a new task and a cleared
                // task, so settings is not left behind the login screen.
                activity.startActivity(Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                activity.finish()
                return unit
            }
            else -> {
                if (label != 0) {
                    if (label != 1) {
                        ContinuationErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        ResultHelper.throwOnFailure(result)
                    } catch (th: Throwable) {
                        // Push token errors are ignored.
                    }
                } else {
                    ResultHelper.throwOnFailure(result)
                    try {
                        val backendRepository3 = activity.backendRepository
                        scope = null
                        label = 1
                        // Posts to the parent/push-token path with a body carrying token and
                        // enabled set to true. This lambda is passed as the continuation used if
                        // the request suspends.
                        val response = BackendRepository.requestWithDefaults(
                            backendRepository3,
                            "parent/push-token",
                            "POST",
                            JSONObject()
                                .put("token", "")
                                .put("enabled", true),
                            null,
                            this,
                            24,
                        )
                        if (response === suspended) {
                            return suspended
                        }
                    } catch (th3: Throwable) {
                        // Push token errors are ignored.
                    }
                }
                // Returns Unit whether the request succeeded or failed.
                return unit
            }
        }
    }
}
