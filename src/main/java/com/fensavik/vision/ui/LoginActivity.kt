package com.fensavik.vision.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.lifecycle.lifecycleScope
import com.fensavik.vision.R
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.ActionClickListener
import unnamed.BackendRepository
import unnamed.ErrorAction
import unnamed.MultiModeCallback
import unnamed.googleSignIn
import unnamed.pollApprovalStatus
import unnamed.resetApprovalState
import unnamed.routeByAccountStatus

/**
 * The launcher: a Sign in tab and a Register tab, both through "Continue with Google". After
 * sign-in the account status decides: PENDING waits on the approval panel (polled every 10 s),
 * REJECTED / SUSPENDED / EXPIRED show their message there, anything else opens the dashboard.
 */
class LoginActivity : AppCompatActivity() {

    lateinit var backendRepository: BackendRepository

    lateinit var tabRow: View
    lateinit var approvalPanel: View
    lateinit var termsRow: View
    lateinit var termsCheckbox: CompoundButton
    lateinit var termsHintText: TextView

    private lateinit var signInTab: Button
    private lateinit var registerTab: Button
    private lateinit var formPanel: View
    private lateinit var registerForm: View
    private lateinit var fullNameInput: EditText
    private lateinit var mobileInput: EditText
    private lateinit var googleButton: Button
    private lateinit var googleProgress: ProgressBar
    private lateinit var statusText: TextView
    private lateinit var statusProgress: ProgressBar
    private lateinit var statusActionButton: Button
    private lateinit var approvalTitle: TextView
    private lateinit var approvalMessage: TextView
    private lateinit var approvalProgress: ProgressBar
    private lateinit var termsLauncher: ActivityResultLauncher<Intent>

    /** The Terms version the user has read (from TermsActivity); sent with the signup. */
    @JvmField
    var termsVersion: String? = null

    /** Bumped for every sign-in attempt, so only the newest one clears the loading state. */
    var signInRequestId = 0

    var approvalPending = false
    var approvalPollJob: Job? = null

    private var registerMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        backendRepository = BackendRepository(this)
        tabRow = findViewById(R.id.loginTabRow)
        signInTab = findViewById(R.id.signInTabButton)
        registerTab = findViewById(R.id.registerTabButton)
        formPanel = findViewById(R.id.loginFormPanel)
        registerForm = findViewById(R.id.registerForm)
        fullNameInput = findViewById(R.id.fullNameInput)
        mobileInput = findViewById(R.id.mobileInput)
        termsRow = findViewById(R.id.termsRow)
        termsCheckbox = findViewById(R.id.termsCheckbox)
        termsHintText = findViewById(R.id.termsHintText)
        googleButton = findViewById(R.id.googleSignInButton)
        googleProgress = findViewById(R.id.googleProgress)
        statusText = findViewById(R.id.loginStatusText)
        statusProgress = findViewById(R.id.loginStatusProgress)
        statusActionButton = findViewById(R.id.loginStatusActionButton)
        approvalPanel = findViewById(R.id.approvalPanel)
        approvalTitle = findViewById(R.id.approvalTitle)
        approvalMessage = findViewById(R.id.approvalMessage)
        approvalProgress = findViewById(R.id.approvalProgress)

        val termsCallback = MultiModeCallback(14, this)
        termsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { termsCallback.onActivityResult(it) }

        signInTab.setOnClickListener { switchTab(toRegister = false) }
        registerTab.setOnClickListener { switchTab(toRegister = true) }
        googleButton.setOnClickListener { startGoogleSignIn() }
        findViewById<View>(R.id.termsLinkText).setOnClickListener { openTerms() }
        // The box can only be ticked once the Terms have been read.
        termsCheckbox.setOnCheckedChangeListener { box, checked ->
            if (checked && termsVersion == null) {
                box.isChecked = false
                showStatus("Please read the Terms & Conditions first.")
                openTerms()
            }
        }
        findViewById<View>(R.id.approvalSignOutButton).setOnClickListener {
            approvalPollJob?.cancel()
            approvalPending = false
            lifecycleScope.launch { resetApprovalState() }
        }

        val blockedStatus = intent.getStringExtra("account_blocked_status")
        when {
            blockedStatus != null -> showApprovalState(blockedStatus)
            intent.getBooleanExtra("extra_wait_approval", false) -> showApprovalState("PENDING")
            // Already signed in: route by the account's status, as after a sign-in.
            backendRepository.hasApiToken() -> lifecycleScope.launch { routeByAccountStatus() }
            else -> switchTab(toRegister = false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (approvalPending && approvalPollJob?.isActive != true) startApprovalPolling()
    }

    override fun onPause() {
        approvalPollJob?.cancel()
        super.onPause()
    }

    fun switchTab(toRegister: Boolean) {
        registerMode = toRegister
        formPanel.visibility = View.VISIBLE
        registerForm.visibility = if (toRegister) View.VISIBLE else View.GONE
        signInTab.isSelected = !toRegister
        registerTab.isSelected = toRegister
        signInTab.alpha = if (toRegister) 0.55f else 1f
        registerTab.alpha = if (toRegister) 1f else 0.55f
        statusText.visibility = View.GONE
        statusProgress.visibility = View.GONE
        statusActionButton.visibility = View.GONE
    }

    /** Shows a message under the Google button, with a spinner and an action button when asked. */
    fun showStatus(message: String, showProgress: Boolean = false, action: ErrorAction? = null, isError: Boolean = false) {
        statusText.text = message
        statusText.visibility = View.VISIBLE
        statusText.setTextColor(getColor(if (isError) R.color.vision_bad else R.color.vision_muted))
        statusProgress.visibility = if (showProgress) View.VISIBLE else View.GONE
        if (action == null || action == ErrorAction.NONE) {
            statusActionButton.visibility = View.GONE
            statusActionButton.setOnClickListener(null)
        } else {
            statusActionButton.text =
                if (action == ErrorAction.ADD_ACCOUNT) "Add a Google account" else "Update Google Play services"
            statusActionButton.setOnClickListener(ActionClickListener(3, this, action))
            statusActionButton.visibility = View.VISIBLE
        }
    }

    fun setGoogleLoading(loading: Boolean) {
        googleButton.isEnabled = !loading
        signInTab.isEnabled = !loading
        registerTab.isEnabled = !loading
        googleProgress.visibility = if (loading) View.VISIBLE else View.GONE
        if (!loading) statusProgress.visibility = View.GONE
    }

    /** Asks Credential Manager for a Google ID token ("Sign in with Google") for this server client id. */
    suspend fun requestGoogleIdToken(serverClientId: String): GoogleIdTokenCredential {
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(GetSignInWithGoogleOption.Builder(serverClientId).build())
            .build()
        val credential = CredentialManager.create(this).getCredential(this, request).credential
        if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            return GoogleIdTokenCredential.createFrom(credential.data)
        }
        throw GetCredentialUnknownException("unexpected credential type ${credential.type}")
    }

    /** PENDING waits (and polls); REJECTED, SUSPENDED and EXPIRED only show their message. */
    fun showApprovalState(status: String) {
        approvalPollJob?.cancel()
        tabRow.visibility = View.GONE
        formPanel.visibility = View.GONE
        approvalPanel.visibility = View.VISIBLE
        updateApprovalMessage(status)
        approvalPending = status == "PENDING"
        if (approvalPending) startApprovalPolling()
    }

    fun updateApprovalMessage(status: String) {
        val (title, message) = when (status) {
            "PENDING" -> "Waiting for approval" to
                "Your account has been created and is waiting for approval. This screen moves on by itself once it is approved."
            "REJECTED" -> "Account not approved" to
                "Your account request was not approved. Contact support if you think this is a mistake."
            "SUSPENDED" -> "Account suspended" to
                "Your account has been suspended. Contact support to restore access."
            "EXPIRED" -> "Subscription expired" to
                "Your subscription has expired. Renew it to keep tracking your vehicles."
            else -> "Checking your account" to "Account status: $status"
        }
        approvalTitle.text = title
        approvalMessage.text = message
        approvalProgress.visibility = if (status == "PENDING") View.VISIBLE else View.GONE
    }

    private fun startApprovalPolling() {
        approvalPollJob = lifecycleScope.launch { pollApprovalStatus() }
    }

    private fun startGoogleSignIn() {
        val fullName = fullNameInput.text.toString().trim()
        val mobile = mobileInput.text.toString().trim()
        if (registerMode) {
            val problem = when {
                fullName.isEmpty() -> "Enter your full name."
                mobile.isEmpty() -> "Enter your mobile number."
                !termsCheckbox.isChecked || termsVersion == null -> "Read the Terms & Conditions and tick the box to agree."
                else -> null
            }
            if (problem != null) {
                showStatus(problem, isError = true)
                return
            }
        }
        val attemptId = ++signInRequestId
        setGoogleLoading(true)
        showStatus("Opening Google sign-in…", showProgress = true)
        val register = registerMode
        lifecycleScope.launch {
            googleSignIn(getString(R.string.default_web_client_id), register, fullName, mobile, attemptId)
        }
    }

    private fun openTerms() {
        termsLauncher.launch(Intent(this, TermsActivity::class.java))
    }
}
