/*
 * Runs one of several unrelated suspend tasks, picked by caseIndex: running migrations,
 * transforming a held value, handling a store update, loading fuel settings, a guarded preferences
 * edit, checking a Google sign-in against the account, loading a profile, fetching a speed alert,
 * loading terms, and emitting a value. A caller invokes it with two arguments, and invoke asks
 * create for a fresh instance that carries the receiver, the index and usually the first argument
 * in spilled. That instance's invokeSuspend then runs with Unit. Each case is a small state
 * machine: on label 0 it sets state and starts a suspending call, and a later resume enters with
 * the new label and the call's result. Loads that update a screen wrap failures in ResultFailure,
 * so progress indicators are cleared before any error is shown.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.credentials.CustomCredential
import com.fensavik.vision.R
import com.fensavik.vision.ui.FuelActivity
import com.fensavik.vision.ui.LockActivity
import com.fensavik.vision.ui.ProfileActivity
import com.fensavik.vision.ui.ReportsActivity
import com.fensavik.vision.ui.TermsActivity
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Extends SuspendLambda with arity 2 and implements TwoArgFunction. One instance can therefore
 * serve as the template that invoke copies from and also as the running coroutine.
 */
class SuspendBlock : SuspendLambda, TwoArgFunction {
    /**
     * This is the resume label. It is 0 before the first suspending call and is set to 1 (in case
     * 5 also to 2) just before each call, so a resume knows where to continue. Any other value
     * makes invokeSuspend report an illegal state and return null.
     */
    var state = 0
    /**
     * Selects the task that both create and invokeSuspend run. It is fixed at construction.
     */
    val caseIndex: Int
    /**
     * Holds the task's extra input: the value passed to invoke, or for cases 1 and 4 a block or
     * storage object. In case 5 it also keeps the profile across the second suspension. The loads
     * set it to null before suspending.
     */
    var spilled: Any? = null
    /**
     * The object the task acts on, such as an activity, a store or an emitter. Each case casts it
     * to the type it expects.
     */
    val receiver: Any?

    constructor(spilled: Any?, receiver: Any?, completion: Continuation?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.spilled = spilled
        this.receiver = receiver
    }

    /**
     * Used by the other cases. spilled stays null until create copies the invoke value into it.
     */
    constructor(receiver: Any?, completion: Continuation?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.receiver = receiver
    }

    /**
     * Runs case 9. It fetches the terms document for the activity's language, hides the progress
     * view, and then either builds one text view per block or shows the error box.
     */
    private fun loadTerms(result: Any?): Any? {
        val activity = receiver as TermsActivity
        val label = state
        var value = result
        val outcome: Any? = run {
            if (label != 0) {
                if (label != 1) {
                    // Only labels 0 and 1 exist here; any other label means the coroutine was
                    // resumed without ever being started.
                    ErrorUtils.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                try {
                    // A resume carrying a failure is captured as a ResultFailure instead of
                    // escaping, so the progress view below is still hidden.
                    ResultUtils.throwOnFailure(value)
                } catch (t: Throwable) {
                    return@run ResultFailure(t)
                }
            } else {
                // This check sits outside the try, so a failure passed in before any work starts
                // propagates to the caller.
                ResultUtils.throwOnFailure(value)
                try {
                    val repository = activity.repository
                    val key = activity.language
                    // Setting state to 1 before starting the fetch means a later resume lands in
                    // the label 1 branch with the fetch result as value.
                    spilled = null
                    state = 1
                    // Runs the fetch with this block as its continuation. The call returns either
                    // the document directly or COROUTINE_SUSPENDED.
                    value = suspend { repository.fetchTerms(key) }.startCoroutineUninterceptedOrReturn(this)
                } catch (t: Throwable) {
                    return@run ResultFailure(t)
                }
                // Returning the marker leaves the UI untouched. This method runs again on resume,
                // with state 1.
                if (value === CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return value
                }
            }
            try {
                // The cast doubles as a check: a result of any other type becomes a ResultFailure
                // and takes the error path.
                value as TermsDocument
            } catch (t: Throwable) {
                ResultFailure(t)
            }
        }
        // Both success and failure fall through to here, so the progress view is hidden in either
        // case.
        activity.progress.visibility = View.GONE
        if (outcome !is ResultFailure) {
            val terms = outcome as TermsDocument
            activity.terms = terms
            val density = activity.resources.displayMetrics.density
            val fromCache = terms.fromCache
            val footer = terms.footer
            // A copy served from cache gets a warning line above the content.
            if (fromCache) {
                activity.addText("Showing the last downloaded copy - you appear to be offline.", 12.0f, false,
                        activity.getColor(R.color.ev_warn), 0, 0)
            }
            val blocks = terms.blocks
            val size = blocks.size
            var index = 0
            // The block type picks the style: "title", "li" (with a bullet prefix), "h", and
            // anything else as body text. Spacing values are multiplied by the display density and
            // truncated, so 22 at density 2.625 gives 57.75 and then 57.
            while (index < size) {
                val block = blocks[index] as TermsBlock
                index++
                val type = block.type
                val text = block.text
                if (type == "title") {
                    activity.addText(text, 24.0f, true, activity.getColor(R.color.ev_text), 0, 0)
                } else if (type == "li") {
                    activity.addText("\u2022  " + text, 14.5f, false, activity.getColor(R.color.ev_text),
                            (6.0f * density).toInt(), (12.0f * density).toInt())
                } else if (type == "h") {
                    activity.addText(text, 17.0f, true, activity.getColor(R.color.ev_text), (22.0f * density).toInt(), 0)
                } else {
                    activity.addText(text, 14.5f, false, activity.getColor(R.color.ev_text), (10.0f * density).toInt(), 0)
                }
            }
            // A footer that is empty or only whitespace is skipped.
            if (!footer.isBlank()) {
                activity.addText(footer, 12.0f, true, activity.getColor(R.color.ev_muted_2), (24.0f * density).toInt(), 0)
            }
            // The runnable goes onto the scroll view's message queue, so it runs only after this
            // method has added every view.
            activity.scroll.post(UiRunnable(12, activity))
        }
        // exceptionOrNull is non-null only for a ResultFailure, so the success branch and the
        // error branch never both run.
        val error = Results.exceptionOrNull(outcome)
        if (error != null) {
            val message = error.message
            // The exception's own message is used when present; a null message falls back to the
            // connectivity hint.
            activity.errorText.setText("Couldn't load the Terms & Conditions.\n"
                    + (message ?: "Check your internet connection and try again."))
            activity.errorBox.visibility = View.VISIBLE
        }
        return KotlinUnit.INSTANCE
    }

    /**
     * p1 becomes the task input and p2 the continuation. The new instance is started at once with
     * Unit as its initial result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
            (create(p2 as Continuation, p1) as SuspendBlock).invokeSuspend(KotlinUnit.INSTANCE)

    /**
     * A new instance is built for each start, so its state begins at 0. The receiver is cast to
     * the type that index expects, and for most indexes the invoke value is stored in spilled.
     */
    override fun create(completion: Continuation, value: Any?): Continuation {
        val receiver = this.receiver
        when (caseIndex) {
            0 -> {
                val block = SuspendBlock(receiver as List<*>, completion, 0)
                block.spilled = value
                return block
            }
            // Case 1 copies this instance's spilled block into the new one and ignores the invoke
            // value; case 4 below does the same with its storage.
            1 -> return SuspendBlock(spilled as TwoArgFunction, receiver as ValueHolder, completion, 1)
            2 -> {
                val block = SuspendBlock(receiver as DataStoreImpl, completion, 2)
                block.spilled = value
                return block
            }
            3 -> {
                val block = SuspendBlock(receiver as FuelActivity, completion, 3)
                block.spilled = value
                return block
            }
            4 -> return SuspendBlock(spilled as JavaDataStorage, receiver as EditCallback, completion, 4)
            // Case 5 needs no input, so the invoke value is dropped.
            5 -> return SuspendBlock(receiver as LockActivity, completion, 5)
            6 -> {
                val block = SuspendBlock(receiver as ProfileActivity, completion, 6)
                block.spilled = value
                return block
            }
            7 -> {
                val block = SuspendBlock(receiver as ReportsActivity, completion, 7)
                block.spilled = value
                return block
            }
            9 -> {
                val block = SuspendBlock(receiver as TermsActivity, completion, 9)
                block.spilled = value
                return block
            }
            else -> {
                // Any index not listed, including 10 itself, produces an emitter block with index
                // 10, which invokeSuspend handles in its final branch.
                val block = SuspendBlock(receiver as ValueEmitter, completion, 10)
                block.spilled = value
                return block
            }
        }
    }

    /**
     * Dispatches on caseIndex. Each branch returns Unit or a task result when finished,
     * COROUTINE_SUSPENDED while waiting, or null after an illegal label.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when (caseIndex) {
            // Case 0 runs the migration list against the initializer api that was passed to
            // invoke.
            0 -> {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        ErrorUtils.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val api = spilled as InitializerApi
                    val migrations = receiver as List<*>
                    state = 1
                    // state is already 1, so if runMigrations suspends, the resume only checks the
                    // result and returns Unit.
                    if (MigrationRunner.runMigrations(migrations, api, this) === suspended) {
                        return suspended
                    }
                }
                return KotlinUnit.INSTANCE
            }
            // Case 1 applies the stored two-argument block to the holder's current data.
            1 -> {
                val label = state
                var value = result
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(value)
                    } else {
                        ErrorUtils.illegalState("call to 'resume' before 'invoke' with coroutine")
                        // After reporting the bad label, this case still returns normally, with
                        // null.
                        value = null
                    }
                } else {
                    ResultUtils.throwOnFailure(value)
                    val block = spilled as TwoArgFunction
                    val current = (receiver as ValueHolder).data
                    state = 1
                    // The block's own result, including the suspension marker, is passed straight
                    // back. On resume, label 1 returns the resumed value unchanged.
                    value = block.invoke(current, this)
                }
                return value
            }
            // Case 2 forwards the update message given to invoke to the store's update handler.
            2 -> {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        ErrorUtils.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val message = spilled as UpdateMessage
                    val store = receiver as DataStoreImpl
                    state = 1
                    if (DataStoreImpl.handleUpdate(store, message, this) === suspended) {
                        return suspended
                    }
                }
                return KotlinUnit.INSTANCE
            }
            // Case 3 follows the same fetch pattern as the terms load, but for the vehicle's fuel
            // settings; on success it shows the calibration.
            3 -> {
                val activity = receiver as FuelActivity
                val label = state
                var value = result
                val outcome: Any? = run {
                    if (label != 0) {
                        if (label != 1) {
                            ErrorUtils.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        try {
                            ResultUtils.throwOnFailure(value)
                        } catch (t: Throwable) {
                            return@run ResultFailure(t)
                        }
                    } else {
                        ResultUtils.throwOnFailure(value)
                        try {
                            val repository = activity.backendRepository
                            val vehicleId = activity.vehicleId
                            spilled = null
                            state = 1
                            value = suspend { repository.fetchFuelSettings(vehicleId) }.startCoroutineUninterceptedOrReturn(this)
                            if (value === CoroutineSingletons.COROUTINE_SUSPENDED) {
                                return value
                            }
                        } catch (t: Throwable) {
                            return@run ResultFailure(t)
                        }
                    }
                    try {
                        value as FuelSettings
                    } catch (t: Throwable) {
                        ResultFailure(t)
                    }
                }
                activity.progress.visibility = View.GONE
                if (outcome !is ResultFailure) {
                    FuelActivity.showCalibration(activity, outcome as FuelSettings)
                }
                val error = Results.exceptionOrNull(outcome)
                if (error != null) {
                    val message = error.message
                    // An error whose message contains "not found", in any case, means the server
                    // lacks the fuel call; any other failure but cancellation shows its message.
                    if ((message ?: "").contains("not found", true)) {
                        Toast.makeText(activity,
                                "Fuel monitoring needs the latest server update (api.php) on fleet-server.example.",
                                Toast.LENGTH_LONG).show()
                    } else if (error !is CancellationException) {
                        // When the error has no message, a generic text is shown instead.
                        Toast.makeText(activity, message ?: "Could not load the fuel settings.", Toast.LENGTH_LONG).show()
                    }
                }
                return KotlinUnit.INSTANCE
            }
            // Case 4 runs one edit of the preferences store. The inEdit flag, held on the storage
            // object, keeps edits from being nested.
            4 -> {
                val storage = spilled as JavaDataStorage
                val editing = storage.inEdit
                val label = state
                var value = result
                if (label != 0) {
                    if (label != 1) {
                        ErrorUtils.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        ResultUtils.throwOnFailure(value)
                    } catch (t: Throwable) {
                        editing.set(false)
                        throw t
                    }
                } else {
                    ResultUtils.throwOnFailure(value)
                    val current = editing.get()
                    // A nested call, where the flag is already true, is refused before the store
                    // is touched.
                    if (current == true) {
                        ErrorUtils.illegalState("Don't call JavaDataStorage.edit() from within an existing edit() callback.\nThis causes deadlocks, and is generally indicative of a code smell.\nInstead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. ")
                        return null
                    }
                    // After this point, every catch block and the normal return set the flag back
                    // to false.
                    editing.set(true)
                    try {
                        val store = storage.store
                        val editBlock = EditBlock(receiver as EditCallback, null, 2)
                        state = 1
                        // The callback is wrapped in EditBlock and then TransformBlock and handed
                        // to updateData. That call either returns the new Preferences or suspends.
                        value = store.updateData(TransformBlock(editBlock, null, 1), this)
                        if (value === CoroutineSingletons.COROUTINE_SUSPENDED) {
                            return value
                        }
                    } catch (t: Throwable) {
                        editing.set(false)
                        throw t
                    }
                }
                val updated: Any?
                try {
                    // A result of the wrong type also clears the flag before the exception
                    // escapes.
                    updated = value as Preferences
                } catch (t: Throwable) {
                    editing.set(false)
                    throw t
                }
                editing.set(false)
                return updated
            }
            // Case 5 loads the signed-in account, then requests a Google ID token credential. The
            // activity unlocks only if the token's id equals the account email.
            5 -> {
                val activity = receiver as LockActivity
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val label = state
                var value = result
                // There are two suspension points: label 1 resumes after the account fetch, and
                // label 2 resumes after the credential request, with the profile kept in spilled.
                when (label) {
                    0 -> ResultUtils.throwOnFailure(value)
                    1, 2 -> {
                    }
                    else -> {
                        ErrorUtils.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                try {
                    try {
                        val profile: UserProfile
                        if (label == 2) {
                            profile = spilled as UserProfile
                            // On labels 1 and 2 a failed result is thrown inside the try, so it
                            // reaches the catch clauses below and is shown as an error.
                            ResultUtils.throwOnFailure(value)
                        } else {
                            if (label == 1) {
                                ResultUtils.throwOnFailure(value)
                            } else {
                                val repository = BackendRepository(activity)
                                state = 1
                                value = suspend { repository.fetchCurrentAccount() }.startCoroutineUninterceptedOrReturn(this)
                                if (value === suspended) {
                                    return suspended
                                }
                            }
                            profile = value as UserProfile
                            val clientId = activity.getString(R.string.default_web_client_id)
                            // An empty client id is rejected before any request is made. The
                            // exception is caught by the Exception clause and its message is
                            // shown.
                            if (clientId.length <= 0) {
                                throw IllegalArgumentException("serverClientId should not be empty")
                            }
                            val option = GoogleSignInOption(clientId)
                            val options = ArrayList<Any?>()
                            options.add(option)
                            val request = CredentialRequest(CollectionUtils.toImmutableList(options))
                            // The profile is stored in spilled because local variables do not
                            // survive the suspension; the label 2 branch reads it back.
                            spilled = profile
                            state = 2
                            val response = CredentialCalls.getCredential(activity, request, this)
                            if (response === suspended) {
                                return suspended
                            }
                            value = response
                        }
                        val credential = (value as CredentialResponse).credential
                        // Only a CustomCredential of the Google ID token type is accepted.
                        // Anything else throws, and the Exception clause shows the message.
                        if (credential !is CustomCredential || (credential.type as String)
                                != "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
                            throw IllegalStateException("Google returned an unsupported response.")
                        }
                        val token = AuthHelper.parseIdToken(credential.data as Bundle)
                        var matched = false
                        if (!profile.email.isBlank()) {
                            val accountId = token.id
                            if (accountId != null && accountId.equals(profile.email, ignoreCase = true)) {
                                activity.applicationContext.getSharedPreferences("eagle_vision_app_lock", 0)
                                        .edit().clear().apply()
                                AuthHelper.googleVerified = true
                                LockActivity.unlock(activity)
                                matched = true
                            }
                        }
                        if (!matched) {
                            activity.showError("That is not the Google account signed in to Fleetwatch on this phone. Tap Forgot your PIN? to try again.")
                        }
                    } catch (e: SignInCancelledException) {
                        activity.showError("Google sign-in did not finish. Tap Forgot your PIN? to try again.")
                    } catch (e: TokenParsingException) {
                        activity.showError(e.message ?: "Google sign-in response could not be read.")
                    } catch (e: CredentialUnavailableException) {
                        activity.showError(e.message ?: "Google sign-in is not available on this phone.")
                    } catch (e: Exception) {
                        activity.showError(e.message ?: "Could not check your account. Check your internet and try again.")
                    }
                } catch (t: Throwable) {
                    activity.signInInProgress = false
                    throw t
                }
                activity.signInInProgress = false
                return KotlinUnit.INSTANCE
            }
            // Case 6 loads the current account into the profile form. setBusy(false) runs on both
            // success and failure.
            6 -> {
                val activity = receiver as ProfileActivity
                val label = state
                var value = result
                val outcome: Any? = run {
                    if (label != 0) {
                        if (label != 1) {
                            ErrorUtils.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        try {
                            ResultUtils.throwOnFailure(value)
                        } catch (t: Throwable) {
                            return@run ResultFailure(t)
                        }
                    } else {
                        ResultUtils.throwOnFailure(value)
                        try {
                            val repository = activity.backendRepository
                            spilled = null
                            state = 1
                            value = suspend { repository.fetchCurrentAccount() }.startCoroutineUninterceptedOrReturn(this)
                            if (value === CoroutineSingletons.COROUTINE_SUSPENDED) {
                                return value
                            }
                        } catch (t: Throwable) {
                            return@run ResultFailure(t)
                        }
                    }
                    try {
                        value as UserProfile
                    } catch (t: Throwable) {
                        ResultFailure(t)
                    }
                }
                activity.setBusy(false)
                if (outcome !is ResultFailure) {
                    val profile = outcome as UserProfile
                    val name = profile.name
                    // The loaded name is also kept in fallbackName, separate from the editable
                    // input.
                    activity.fallbackName = name
                    activity.fullNameInput.setText(name)
                    activity.mobileInput.setText(profile.mobile)
                    activity.emailInput.setText(profile.email)
                    activity.loadAvatar()
                }
                val error = Results.exceptionOrNull(outcome)
                if (error != null) {
                    val message = error.message
                    // When the error has no message, the toast uses a generic text.
                    Toast.makeText(activity, message ?: "Could not load your profile.", Toast.LENGTH_LONG).show()
                }
                return KotlinUnit.INSTANCE
            }
            // Case 7 fetches the vehicle's speed alert and returns it as the coroutine's result.
            // Any failure after the initial check, cancellation included, yields null instead of
            // throwing.
            7 -> {
                val label = state
                var value = result
                val outcome: Any? = run {
                    if (label != 0) {
                        if (label != 1) {
                            ErrorUtils.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        try {
                            ResultUtils.throwOnFailure(value)
                        } catch (t: Throwable) {
                            return@run ResultFailure(t)
                        }
                    } else {
                        ResultUtils.throwOnFailure(value)
                        // The activity is read only on label 0, because resuming needs nothing
                        // from it.
                        val activity = receiver as ReportsActivity
                        try {
                            val repository = activity.backendRepository
                            val vehicleId = activity.vehicleId
                            spilled = null
                            state = 1
                            value = suspend { repository.fetchSpeedAlert(vehicleId) }.startCoroutineUninterceptedOrReturn(this)
                            if (value === CoroutineSingletons.COROUTINE_SUSPENDED) {
                                return value
                            }
                        } catch (t: Throwable) {
                            return@run ResultFailure(t)
                        }
                    }
                    try {
                        value as SpeedAlert
                    } catch (t: Throwable) {
                        ResultFailure(t)
                    }
                }
                // On success the SpeedAlert itself is returned, not Unit, so callers of this case
                // get the value directly.
                return if (outcome !is ResultFailure) outcome else null
            }
            9 -> return loadTerms(result)
            else -> {
                // Index 10, and every index create maps there, emits spilled to the emitter. It
                // returns Unit when done, or the marker if emit suspends.
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        ErrorUtils.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val item = spilled
                    val emitter = receiver as ValueEmitter
                    state = 1
                    if (emitter.emit(item, this) === suspended) {
                        return suspended
                    }
                }
                return KotlinUnit.INSTANCE
            }
        }
    }
}
