/*
 * Runs a payment-code screen that first authenticates through an external activity, then asks the
 * server whether the account is bound, and switches between loading, error, "open" and
 * payment-code views. Control flows from onViewCreated to startAuth, and onActivityResult takes
 * the returned accessToken into loadUserAuthInfo. That method waits for the READ_PHONE_STATE grant
 * and then picks a view from the server's response code. The open button then launches either an
 * identity-verification or a login H5 page, and their results lead to requestUserInfo or straight
 * to the payment view. The result handlers share accessToken, accessCode, the two login tickets
 * and quickPhoneNo, which each response overwrites.
 */
package com.mivaro.epafusion.payment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.mivaro.epafusion.R
import com.mivaro.epafusion.config.ServerUrls
import com.mivaro.epafusion.cookie.CookieUtils
import com.mivaro.epafusion.h5.PaymentCodeH5Activity
import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil
import com.mivaro.mobile.epa.kits.utils.ActivityLifeCycleUtil
import com.mivaro.mobile.epa.kits.utils.LogUtils
import com.mivaro.mobile.epa.kits.utils.ToastUtil
import com.mivaro.mobile.epa.kits.view.CustomAlertDialog
import com.mivaro.mobile.epa.paymentcode.main.PaymentCodeMainFragment
import com.mivaro.mobile.epa.statistic.CustomStatisticsProxy

import java.net.URLEncoder
import java.util.HashMap

import org.json.JSONObject

class EpaFusionContainerFragment : Fragment() {

    /**
     * Holds the fragment whose view was last created; it is set in onViewCreated and cleared in
     * onDetach, so getInstance returns null before the first view exists and after detach.
     */
    companion object {

        private var instance: EpaFusionContainerFragment? = null

        fun getInstance(): EpaFusionContainerFragment? {
            return instance
        }
    }

    /**
     * Created on the first showPaymentFragment call and reused afterwards; hidePaymentFragment
     * checks isInitialized, so hiding before the first show does nothing.
     */
    private lateinit var paymentFragment: PaymentCodeMainFragment

    /**
     * Stops requestUserInfo from starting a second bindAccount call while one is running; it is
     * reset only when the callback runs while the fragment is still alive.
     */
    private var requestPending = false
    /**
     * Distinct codes route results in onActivityResult and onRequestPermissionsResult. The auth
     * result comes from the external "com.gardetia.auth" action.
     */
    private val requestCodeAuth = 200
    private val requestCodeCallPermission = 300
    private val requestCodeH5Login = 400
    private val requestCodeH5Container = 500
    private val requestCodePhonePermission = 600

    /**
     * accessToken comes from the auth result and feeds queryBindingRelations; accessCode is set
     * only by a "2114" response and is consumed by requestUserInfo.
     */
    private var accessToken = ""
    private var accessCode = ""
    private var quickPhoneNo = ""

    /**
     * Each branch of loadUserAuthInfo sets at most one of these and clears the other, so at most
     * one ticket is non-empty at a time.
     */
    private var smsLoginTicket = ""
    private var idCardLoginTicket = ""

    /**
     * Inflating with a null parent and attachToRoot false returns the layout root unattached, so
     * the fragment manager can add it to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.epafusion_container_fragment, null, false)
    }

    /**
     * The view must exist before initViews and startAuth run, because both reach it through
     * view!!; every new view also starts a fresh auth round.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        instance = this
        initViews()
        startAuth()
    }

    /**
     * The open click handler disables the button after a tap, so this re-enables it on return, for
     * example from an H5 page, but only while the button's own visibility is VISIBLE.
     */
    override fun onResume() {
        super.onResume()
        if (view!!.findViewById<TextView>(R.id.open).visibility == View.VISIBLE) {
            view!!.findViewById<TextView>(R.id.open).isClickable = true
        }
    }

    /**
     * The static reference is dropped on detach rather than when the view is destroyed.
     */
    override fun onDetach() {
        super.onDetach()
        instance = null
    }

    private fun initViews() {
        showLoadingView()
        // The span runs from string.length - 5 to string.length, which covers the trailing
        // "90000", so only that number is tappable and opens the service dialog.
        val string = SpannableString("信息获取失败，请重试或联系客服90000")
        string.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                showServiceDialog()
            }

            // The link keeps its colour but loses the default underline and any shadow.
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.color = resources.getColor(R.color.color247CF0)
                ds?.isUnderlineText = false
                ds?.clearShadowLayer()
            }
        }, string.length - 5, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view!!.findViewById<TextView>(R.id.errorText).text = string
        // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the transparent
        // highlight removes the press background.
        view!!.findViewById<TextView>(R.id.errorText).movementMethod = LinkMovementMethod.getInstance()
        view!!.findViewById<TextView>(R.id.errorText).highlightColor = resources.getColor(android.R.color.transparent)
        // Retry shows the loader again and restarts the whole flow from authentication.
        view!!.findViewById<TextView>(R.id.refresh).setOnClickListener {
            showLoadingView()
            startAuth()
            trackClickEvent("MynjSX")
        }
        view!!.findViewById<TextView>(R.id.open).setOnClickListener {
            // A bound but unauthorized user goes to identity verification; with no ticket but an
            // accessCode the login page opens; otherwise nothing launches, but the button stays
            // disabled until onResume.
            val epaCodeUser = ExchangeRmdNumUtil.getUser()
            if (epaCodeUser != null && epaCodeUser.accountNo != null && !epaCodeUser.isAuthStatus) {
                openH5Page()
            } else if (TextUtils.isEmpty(smsLoginTicket) && TextUtils.isEmpty(idCardLoginTicket) && !TextUtils.isEmpty(accessCode)) {
                // no login ticket, but an access code: log in through the H5 page
                openLoginPage()
            }
            it.isClickable = false
            trackClickEvent("MynjQKT")
        }
    }

    /**
     * Cookies and the cached user are cleared before each round so the new auth result is not
     * mixed with an earlier session; the result returns under requestCodeAuth.
     */
    private fun startAuth() {
        CookieUtils.clearCookies()
        ExchangeRmdNumUtil.clearUser()
        val it = Intent()
        LogUtils.i("EpaFusionContainerFragment", "initData")
        it.action = "com.gardetia.auth"
        it.putExtra("appId", "YOUR_APP_ID")
        startActivityForResult(it, requestCodeAuth)
    }

    private fun loadUserAuthInfo() {
        // Without READ_PHONE_STATE this requests the permission, and onRequestPermissionsResult
        // calls back into this method when it is granted or shows the error view when it is
        // denied.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            MerchantBindingApi.queryBindingRelations(accessToken) {
                // The callback can arrive after the fragment is gone; this check then skips every
                // view and field update.
                if (!ActivityLifeCycleUtil.isFragmentDestory(activity, this@EpaFusionContainerFragment)) {
                    if (it != null) {
                        LogUtils.i("EpaFusionContainerFragment", "data:${it.responseCode}")
                    }
                    // A null response falls into the else branch and shows the error view. Each
                    // branch resets all four fields, so only the latest response's values remain;
                    // for example, "2114" keeps accessCode and phoneNo, and a later tap on open
                    // then opens the login page prefilled.
                    when (it?.responseCode) {
                        "0000" -> {
                            // Only the responseData object is stored here, and the payment view is
                            // shown only when that user is authorized.
                            ExchangeRmdNumUtil.setUserInfo(it.result.getJSONObject("responseData"))
                            val user = ExchangeRmdNumUtil.getUser()
                            if (null != user && user.isAuthStatus) {
                                showContainerView()
                            } else {
                                showOpenView()
                            }
                        }
                        "LC00010" -> {
                            showOpenView()
                            accessCode = ""
                            smsLoginTicket = it.result.optString("smsLoginTicket")
                            idCardLoginTicket = ""
                            quickPhoneNo = it.result.optString("maskBindPhone")
                        }
                        "LC00011" -> {
                            showOpenView()
                            accessCode = ""
                            smsLoginTicket = ""
                            idCardLoginTicket = it.result.optString("idCardLoginTicket")
                            quickPhoneNo = ""
                        }
                        "2114" -> {
                            showOpenView()
                            accessCode = it.result.optString("accessCode")
                            smsLoginTicket = ""
                            idCardLoginTicket = ""
                            quickPhoneNo = it.result.optString("phoneNo")
                        }
                        else -> {
                            showErrorView()
                            accessCode = ""
                            smsLoginTicket = ""
                            idCardLoginTicket = ""
                            quickPhoneNo = ""
                        }
                    }
                }
            }
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), requestCodePhonePermission)
        }
    }

    /**
     * Runs after the login page returns OK. Success with an authorized user shows the payment
     * view, success without authorization clears accessCode and opens identity verification, and
     * any other outcome shows the message and the error view.
     */
    private fun requestUserInfo() {
        if (!requestPending) {
            requestPending = true
            MerchantBindingApi.bindAccount(accessCode) {
                if (!ActivityLifeCycleUtil.isFragmentDestory(activity, this@EpaFusionContainerFragment)) {
                    requestPending = false
                    if ("0000" == it?.responseCode) {
                        // Unlike loadUserAuthInfo, this stores the whole result object rather than
                        // its responseData member.
                        ExchangeRmdNumUtil.setUserInfo(it.result)
                        val user = ExchangeRmdNumUtil.getUser()
                        if (null != user && user.isAuthStatus) {
                            showContainerView()
                        } else {
                            accessCode = ""
                            openH5Page()
                        }
                    } else {
                        accessCode = ""
                        ToastUtil.showMessage(it?.responseMsg)
                        showErrorView()
                    }
                }
            }
        }
    }

    /**
     * replace keeps at most one payment fragment in the container across repeated calls, and
     * commitAllowingStateLoss lets the commit go through even after the host has saved its state.
     */
    private fun showPaymentFragment() {
        if (!::paymentFragment.isInitialized) {
            paymentFragment = PaymentCodeMainFragment()
        }

        childFragmentManager.beginTransaction().apply {
            replace(R.id.container, paymentFragment)
            commitAllowingStateLoss()
        }
        view!!.findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
    }

    /**
     * The fragment is removed rather than hidden, so the next showPaymentFragment re-adds the same
     * instance.
     */
    private fun hidePaymentFragment() {
        if (::paymentFragment.isInitialized) {
            childFragmentManager.beginTransaction().apply {
                remove(paymentFragment)
                commitAllowingStateLoss()
            }
            view!!.findViewById<FrameLayout>(R.id.container).visibility = View.GONE
        }
    }

    /**
     * Results are routed by request code: the auth result leads to loadUserAuthInfo, the login
     * page to requestUserInfo or a fresh startAuth, and identity verification to the payment or
     * open view.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.i("EpaFusionContainerFragment", "onActivityResult requestCode=$requestCode")
        if (requestCode == requestCodeAuth) {
            if (resultCode == Activity.RESULT_OK) {
                val result = data?.getStringExtra("result")
                try {
                    // A missing or unparsable result throws and lands in the catch, which logs
                    // and shows the error view.
                    var json = JSONObject(result)
                    LogUtils.i("EpaFusionContainerFragment", "onActivityResult success=${json.optBoolean("success")}")
                    if (json.optBoolean("success")) {
                        // If "data" is missing, optJSONObject returns null, the next call throws,
                        // and the catch below shows the error view.
                        val data = json.optJSONObject("data")
                        accessToken = data.optString("accessToken")
                        loadUserAuthInfo()
                    } else {
                        ToastUtil.showMessage(json.optString("msg"))
                        showErrorView()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtils.d(Unit.toString())
                    showErrorView()
                }

            } else {
                showErrorView()
            }
        } else if (requestCode == requestCodeH5Login) {
            if (resultCode == Activity.RESULT_OK) {
                requestUserInfo()
            } else {
                startAuth()
            }
        } else if (requestCode == requestCodeH5Container) {
            if (resultCode == Activity.RESULT_OK) {
                showContainerView()
            } else {
                showOpenView()
            }
        }
    }

    /**
     * Each request asks for a single permission, so only the first grant result is checked; an
     * empty array, as from a cancelled request, counts as a denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestCodeCallPermission) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialServiceNumber()
            } else {
                ToastUtil.showMessage("请授权拨打电话后重试")
            }
        } else if (requestCode == requestCodePhonePermission) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadUserAuthInfo()
            } else {
                showErrorView()
                ToastUtil.showMessage("请授权获取手机信息后重试")
            }
        }
    }

    /**
     * Each spinner gets its own Animation instance, and the linear interpolator keeps the rotation
     * speed constant.
     */
    private fun showLoadingView() {
        view!!.findViewById<RelativeLayout>(R.id.fusionView).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.errorContainer).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.openContainer).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.container).visibility = View.GONE
        var rotateAnimation = AnimationUtils.loadAnimation(context, com.mivaro.mobile.epa.kits.R.anim.epafusion_payment_loading)
        rotateAnimation.interpolator = LinearInterpolator()
        view!!.findViewById<ImageView>(R.id.loading1).startAnimation(rotateAnimation)
        rotateAnimation = AnimationUtils.loadAnimation(context, com.mivaro.mobile.epa.kits.R.anim.epafusion_payment_loading)
        rotateAnimation.interpolator = LinearInterpolator()
        view!!.findViewById<ImageView>(R.id.loading2).startAnimation(rotateAnimation)
    }

    private fun stopLoadingAnimation() {
        view!!.findViewById<ImageView>(R.id.loading1).clearAnimation()
        view!!.findViewById<ImageView>(R.id.loading2).clearAnimation()
    }

    /**
     * Unlike the other view switches this one is public, so code holding getInstance() can move
     * the screen into the error state.
     */
    fun showErrorView() {
        try {
            LogUtils.e("EpaFusionContainerFragment", "showErrorView", NullPointerException())
        } catch (e: NullPointerException) {
            LogUtils.e("EpaFusionContainerFragment", "showErrorView", e)
        }
        stopLoadingAnimation()
        view!!.findViewById<RelativeLayout>(R.id.fusionView).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.errorContainer).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.openContainer).visibility = View.GONE
        hidePaymentFragment()
    }

    private fun showContainerView() {
        stopLoadingAnimation()
        view!!.findViewById<RelativeLayout>(R.id.fusionView).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.errorContainer).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.openContainer).visibility = View.GONE
        // The container is made visible here and again inside showPaymentFragment.
        view!!.findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
        showPaymentFragment()
    }

    /**
     * The open state keeps the outer fusionView visible with the open section and removes the
     * payment fragment.
     */
    private fun showOpenView() {
        stopLoadingAnimation()
        view!!.findViewById<RelativeLayout>(R.id.fusionView).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.errorContainer).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.openContainer).visibility = View.VISIBLE
        hidePaymentFragment()
    }

    /**
     * The dialog's dial button checks CALL_PHONE first; without it, permission is requested and
     * dialling happens from onRequestPermissionsResult once it is granted.
     */
    private fun showServiceDialog() {
        CustomAlertDialog.showNoTitleRightBtn(activity!!.fragmentManager, "拨打示例客服：90000", "拨号", View.OnClickListener {
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                dialServiceNumber()
            } else {
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), requestCodeCallPermission)
            }
        }, true)
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
     */
    private fun dialServiceNumber() {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:90000")
        startActivity(intent)
    }

    private fun openLoginPage() {
        // The parameters are appended with "&", so loginUrl must already carry a query string.
        // quickPhoneNo is the masked bind phone or phoneNo from the last response, or empty.
        val loginUrl = ServerUrls.instance.loginUrl + "&service=" + ServerUrls.instance.doneThenCloseUrl + "&channelSource=" + PaymentConfig.instance.channelType + "&source=" + PaymentConfig.instance.appId + "&quickPhoneNo=" + quickPhoneNo
        val intent = Intent(context, PaymentCodeH5Activity::class.java)
        LogUtils.d("loginUrl = $loginUrl")
        intent.putExtra("url", loginUrl)
        intent.putExtra("backUrl", ServerUrls.instance.doneThenCloseUrl)
        startActivityForResult(intent, requestCodeH5Login)
    }

    private fun openH5Page() {
        // identityVerifyUrl must end so that "backUrl=" can follow it directly, and backUrl is
        // UTF-8 encoded because it is a URL nested inside a query parameter.
        val identityVerifyUrl = ServerUrls.instance.identityVerifyUrl +
                "backUrl=" + URLEncoder.encode(ServerUrls.instance.doneThenCloseUrl, "UTF-8") +
                "&source=" + PaymentConfig.instance.appId
        val intent = Intent(context, PaymentCodeH5Activity::class.java)
        intent.putExtra("url", identityVerifyUrl)
        intent.putExtra("backUrl", ServerUrls.instance.doneThenCloseUrl)
        startActivityForResult(intent, requestCodeH5Container)
    }

    /**
     * Every click event carries the fixed pageId plus the element id passed in.
     */
    private fun trackClickEvent(eleId: String) {
        var properties = HashMap<String, String>()
        properties["pageId"] = "Mynj"
        properties["eleId"] = eleId
        CustomStatisticsProxy.setClickEvent(properties)
    }
}
