/*
 * Screen that checks a text-message code and reports the outcome to whoever opened it. onCreate
 * parses a JSON payload from the intent, shows the masked bound number and sends the first code at
 * once by clicking the resend view. Each send starts a 59-second countdown that blocks resending.
 * Once the typed code has at least six characters, submitting adds the scene and code to the
 * payload and validates it through PaymentSmsApi. The result reaches the caller through the static
 * smsResultCallback: true after validation succeeds, false when the user goes back.
 */
package com.mivaro.mobile.epa.paymentcode.open

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.mivaro.epafusion.R
import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil
import com.mivaro.mobile.epa.kits.utils.ActivityLifeCycleUtil
import com.mivaro.mobile.epa.kits.utils.ToastUtil
import com.mivaro.mobile.epa.kits.view.ProgressViewDialog
import com.mivaro.mobile.epa.paymentcode.PaymentCodeConfig
import com.mivaro.mobile.epa.paymentcode.net.EnvironmentUrls

import org.json.JSONObject

class PaymentSMSVerifyActivity : Activity() {

    /**
     * The same scene id is used both to request a code and to validate it.
     */
    private val sceneId: String = "FTIS-M-021"
    /**
     * Filled by parseResult in onCreate before any click can reach submitSmsCode. Each submit
     * changes this object in place, so a repeat submit overwrites sceneId and smsCode.
     */
    private lateinit var jsonObject: JSONObject
    /**
     * Kept so onDestroy can cancel a countdown that is still running.
     */
    private var countdownAnimator: ValueAnimator? = null

    interface SmsResultCallback {
        fun onResult(success: Boolean)
    }

    companion object {
        /**
         * Static, so it outlives this instance. The caller sets it before launching the screen,
         * and onDestroy clears it only when the activity is finishing.
         */
        var smsResultCallback: SmsResultCallback? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_sms_verify)
        parseResult()
        initTitle()
        findViewById<Button>(R.id.verifySms).setOnClickListener { view ->
            Tracker.onClick(view)
            submitSmsCode()
        }
        findViewById<TextView>(R.id.getSms).setOnClickListener { view ->
            Tracker.onClick(view)
            startCountdown()
        }
        showMaskedPhone()
        // Sends the first code automatically on open. This runs the same countdown and send as a
        // user tap.
        findViewById<TextView>(R.id.getSms).performClick()
        findViewById<EditText>(R.id.smsCode).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Enables verify only at six or more characters. For example, five typed
                // characters keep it disabled.
                findViewById<Button>(R.id.verifySms).isEnabled = s.length >= 6
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<TextView>(R.id.notReceiveSms).setOnClickListener { view ->
            Tracker.onClick(view)
            val url = EnvironmentUrls.getHelpUrl() + "yzm_qbwt"
            PaymentCodeConfig.getH5Callback()?.gotoH5WebVIew(this, url)
        }
    }

    // Shows the bound mobile number with its middle digits masked
    private fun showMaskedPhone() {
        // bindMobile must have at least 11 characters, or subSequence throws. The screen shows
        // characters 0 to 2, then the mask, then characters 9 and 10.
        val str = "<font color='#666666'>+86  </font>" + "<font color='#170000'>" + ExchangeRmdNumUtil.getUser().bindMobile.subSequence(
                0, 3) + " **** **" + ExchangeRmdNumUtil.getUser().bindMobile.subSequence(9, 11) + "<font>"
        val html = Html.fromHtml(str)
        findViewById<TextView>(R.id.phoneNum).text = html
    }

    private fun submitSmsCode() {
        jsonObject.put("sceneId", sceneId)
        jsonObject.put("smsCode", findViewById<EditText>(R.id.smsCode).text.toString())
        PaymentSmsApi.validateSmsCode(jsonObject) { isSuccess, result ->
            if (ActivityLifeCycleUtil.isActivityDestory(this)) return@validateSmsCode
            ProgressViewDialog.getInstance().dismissProgressDialog()
            if (isSuccess) {
                // Reports success before finishing. onDestroy then clears the callback because
                // isFinishing is true.
                smsResultCallback?.onResult(true)
                finish()
            } else {
                ToastUtil.showMessage(result)
            }
        }
    }

    private fun parseResult() {
        jsonObject = JSONObject(intent.getStringExtra("result"))
    }

    // Runs the 59 second resend countdown and requests a new SMS code
    private fun startCountdown() {
        // Counts from 59 to 0 over 59000 ms with a linear interpolator, so the label steps about
        // once a second: "59S", "58S" and so on down to "0S".
        val animator = ValueAnimator.ofInt(59, 0)
        countdownAnimator = animator
        animator.duration = 59 * 1000L
        animator.addUpdateListener {
            findViewById<TextView>(R.id.getSms).text = "${it.animatedValue}S"
        }
        animator.interpolator = LinearInterpolator()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The resend view ignores taps while the countdown runs. onAnimationEnd restores
                // it, and that also happens when onDestroy cancels the animator.
                findViewById<TextView>(R.id.getSms).isClickable = false
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<TextView>(R.id.getSms).isClickable = true
                findViewById<TextView>(R.id.getSms).text = "重新获取"
            }
        })
        animator.start()
        // A progress dialog is shown for each send request and dismissed in its callback.
        ProgressViewDialog.getInstance().showProgressDialog(this)
        PaymentSmsApi.sendSmsCode(sceneId) { isSuccess, result ->
            ProgressViewDialog.getInstance().dismissProgressDialog()
            if (ActivityLifeCycleUtil.isActivityDestory(this)) return@sendSmsCode
            if (isSuccess) {
                ToastUtil.showMessage("验证码发送成功，请注意查收")
            } else {
                ToastUtil.showMessage(result)
            }
        }
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.titleText).text = "验证手机号"
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { view ->
            Tracker.onClick(view)
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Tells the caller the check was abandoned before the default back handling finishes the
        // screen.
        smsResultCallback?.onResult(false)
        super.onBackPressed()
    }

    override fun onDestroy() {
        countdownAnimator?.cancel()
        countdownAnimator = null
        // A recreated instance, for example after a configuration change, keeps the caller's
        // callback. Only a real finish drops it.
        if (isFinishing) {
            smsResultCallback = null
        }
        super.onDestroy()
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Passes every touch to Tracker before normal dispatch.
        Tracker.dispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }
}
