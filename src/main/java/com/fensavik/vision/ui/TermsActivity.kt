package com.fensavik.vision.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fensavik.vision.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.ActionClickListener
import unnamed.BackendRepository
import unnamed.SuspendBlock
import unnamed.TermsDocument
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * The Terms & Conditions (GET public/terms?lang=, SuspendBlock case 9), in English or Hindi. Opened
 * from the Register tab it returns "terms_version" once read; from Settings it opens with
 * extra_view_only=true and has no accept button.
 */
class TermsActivity : AppCompatActivity() {

    lateinit var repository: BackendRepository
    lateinit var progress: View
    lateinit var scroll: ScrollView
    lateinit var errorText: TextView
    lateinit var errorBox: View

    /** The language code of the shown copy ("en" or "hi"). */
    @JvmField
    var language = "en"

    var terms: TermsDocument? = null

    private lateinit var content: LinearLayout
    private lateinit var englishButton: Button
    private lateinit var hindiButton: Button
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        repository = BackendRepository(this)
        progress = findViewById(R.id.termsProgress)
        scroll = findViewById(R.id.termsScroll)
        content = findViewById(R.id.termsContent)
        errorText = findViewById(R.id.termsErrorText)
        errorBox = findViewById(R.id.termsErrorBox)
        englishButton = findViewById(R.id.termsEnglishButton)
        hindiButton = findViewById(R.id.termsHindiButton)
        englishButton.setOnClickListener(ActionClickListener(7, this, "en"))
        hindiButton.setOnClickListener(ActionClickListener(7, this, "hi"))
        findViewById<View>(R.id.termsRetryButton).setOnClickListener { loadTerms() }

        val acceptButton = findViewById<Button>(R.id.termsAcceptButton)
        if (intent.getBooleanExtra("extra_view_only", false)) {
            acceptButton.visibility = View.GONE
        } else {
            acceptButton.setOnClickListener {
                val shown = terms
                if (shown == null) {
                    Toast.makeText(this, "The Terms have not loaded yet.", Toast.LENGTH_SHORT).show()
                } else {
                    setResult(RESULT_OK, Intent().putExtra("terms_version", shown.version))
                    finish()
                }
            }
        }
        savedInstanceState?.getString("terms_language")?.let { language = it }
        loadTerms()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("terms_language", language)
    }

    /** Clears the page and loads the Terms in [language]; a newer load replaces a running one. */
    fun loadTerms() {
        loadJob?.cancel()
        terms = null
        content.removeAllViews()
        errorBox.visibility = View.GONE
        progress.visibility = View.VISIBLE
        englishButton.alpha = if (language == "en") 1f else 0.55f
        hindiButton.alpha = if (language == "hi") 1f else 0.55f
        loadJob = lifecycleScope.launch {
            suspendCoroutineUninterceptedOrReturn { SuspendBlock(this@TermsActivity, null, 9).invoke(this, it) }
        }
    }

    /** Adds one paragraph: size in sp, margins in px (the second is the left indent of list items). */
    fun addText(text: String, sizeSp: Float, bold: Boolean, color: Int, topMargin: Int, leftMargin: Int) {
        val view = TextView(this)
        view.text = text
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        view.setTextColor(color)
        if (bold) view.setTypeface(view.typeface, Typeface.BOLD)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.topMargin = topMargin
        params.leftMargin = leftMargin
        content.addView(view, params)
    }
}
