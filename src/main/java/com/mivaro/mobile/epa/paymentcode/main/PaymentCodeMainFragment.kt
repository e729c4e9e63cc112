/*
 * Shows the user's payment barcode and QR code, or a wallet-activation panel, or a network-error
 * panel, switching between them through showPaymentCode, showOpenLayout and showNetworkError. When
 * the view is created, checkOpenStatus asks PaymentCodeApi whether the wallet is active. If it is,
 * fetchPaymentCode loads an authorization config into codeConfig, which needs READ_PHONE_STATE,
 * and the user's pay types are loaded into paymentMethodModel. While the fragment is resumed, one
 * Timer redraws the codes every 60 seconds and polls for pending orders at the config's interval;
 * onPause cancels both. A poll result either opens an acquirer H5 page or hands the order to
 * PaymentPayH5Activity, whose result callback leads back into loadAcquirerUrl.
 */
package com.mivaro.mobile.epa.paymentcode.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bytedance.applog.tracker.Tracker
import com.mivaro.epafusion.R
import com.mivaro.mobile.epa.kits.utils.ActivityLifeCycleUtil
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil
import com.mivaro.mobile.epa.kits.utils.LogUtils
import com.mivaro.mobile.epa.kits.utils.ToastUtil
import com.mivaro.mobile.epa.kits.view.CustomAlertDialog
import com.mivaro.mobile.epa.kits.view.ProgressViewDialog
import com.mivaro.mobile.epa.paymentcode.PaymentCodeConfig
import com.mivaro.mobile.epa.paymentcode.net.EnvironmentUrls
import com.mivaro.mobile.epa.paymentcode.view.PaymentCodeMethodDialog
import com.mivaro.mobile.epa.paymentcode.h5.PaymentPayH5Activity
import com.mivaro.mobile.epa.paymentcode.open.PaymentPwdHelper
import com.mivaro.mobile.epa.paymentcode.util.ClickStatistics
import com.mivaro.mobile.epa.paymentcode.util.DateCompareUtil
import com.mivaro.mobile.epa.paymentcode.util.ImeiCheck
import com.mivaro.mobile.epa.paymentcode.util.PaymentBitmapUtil
import com.mivaro.mobile.epa.paymentcode.util.ServerClock

import kotlinx.android.synthetic.main.fragment_payment_code_main.*

import java.util.Timer
import java.util.TimerTask

class PaymentCodeMainFragment : Fragment() {

    companion object

    /**
     * 发起时间
     */
    private var startTimeMillis: Long = 0

    /**
     * 上次查询订单结果返回时间
     */
    private var lastUpdateTime: Long = 0

    /**
     * 是否开通钱包
     */
    private var paymentVerified = false

    /**
     * 条形码图片
     */
    private var barBitmap: Bitmap? = null

    /**
     * Pixel width of the barcode bitmap, set in setBarLayout so the rendered image matches
     * barView's layout size; it stays 0 until bindListeners has run.
     */
    private var barWidth = 0

    private var barHeight = 0

    /**
     * 二维码图片
     */
    private var qrBitmap: Bitmap? = null

    /**
     * Side length in pixels of the square QR bitmap, set by setQrLayout from the screen width.
     */
    private var qrSize = 0

    /**
     * 没有使用到
     */
    private var codeRendered = false

    /**
     * 需要去刷新
     */
    private var pendingRefresh = false

    /**
     * 码配置信息
     * 包括 authId、过期时间、查询时间间隔
     */
    private var codeConfig: PayAuthInfo? = null

    /**
     * Pay types returned by queryUserPayTypes; the entry at index 0 is shown as the current
     * method, and selectPaymentMethod reorders this list in place.
     */
    private var paymentMethodModel: PayTypeList? = null

    /**
     * 刷新条码计时器
     * 默认60秒执行一次
     */
    private var refreshTimer: Timer? = null

    /**
     * 刷新条码计时器任务
     */
    private var refreshTask: TimerTask? = null

    /**
     * 查询支付情况计时器任务
     */
    private var queryTask: TimerTask? = null

    /**
     * Request code for the READ_PHONE_STATE request in fetchPaymentCode;
     * onRequestPermissionsResult ignores results carrying any other code.
     */
    private val permissionRequestCode = 200

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTimeMillis = System.currentTimeMillis()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_payment_code_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
        // Runs once per created view and, depending on the server answer, shows the activation
        // panel or the error panel, or starts fetching the code.
        checkOpenStatus()
    }

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
        // Redraws from the cached codeConfig at once and starts the refresh and polling timers.
        // The redraw does nothing until the wallet is verified and a config exists. onPause
        // cancels the timers, so nothing polls while the fragment is not resumed.
        refreshPaymentCode()
        startTimers()
    }

    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
        cancelTimers()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Only the first result is checked because fetchPaymentCode asks for a single
            // permission. A grant retries the fetch; anything else, including an empty array from
            // a cancelled request, shows a toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchPaymentCode()
            } else {
                ToastUtil.showMessage("请授权获取手机信息后重试")
            }
        }
    }

    /**
     * 绑定事件
     */
    private fun bindListeners() {
        setBarLayout()
        setQrLayout()
        refreshView.setOnClickListener {
            Tracker.onClick(it)
            ClickStatistics.reportClick("", "")
            // 刷新码
            cancelTimers()
            startTimers()
            showRefreshSuccess()
            refreshPaymentCode()
        }
        paymentMethod.setOnClickListener {
            Tracker.onClick(it)
            ClickStatistics.reportClick("", "")
            // 支付方式选择
            paymentMethodModel?.let {
                showPaymentMethodDialog(it)
            }
        }
        refresh.setOnClickListener {
            Tracker.onClick(it)
            ClickStatistics.reportClick("", "")
            // 网络差刷新
            if (ImeiCheck.check()) {
                checkOpenStatus()
            }
        }
        openButton.setOnClickListener {
            Tracker.onClick(it)
            ClickStatistics.reportClick("", "")
            // 开通钱包
            PaymentPwdHelper.checkPwdStatus(activity!!, openFaceCheckbox.isChecked) { success, msg ->
                if (ActivityLifeCycleUtil.isFragmentDestory(activity, this@PaymentCodeMainFragment)) {
                    return@checkPwdStatus
                }
                if (success) {
                    paymentVerified = true
                    checkOpenStatus()
                } else {
                    ToastUtil.showMessage(msg)
                }
            }
        }
        openFaceText.setOnClickListener{
            Tracker.onClick(it)
            openFaceCheckbox.isChecked = !openFaceCheckbox.isChecked
        }
    }

    /**
     * 条形码图片框大小
     */
    private fun setBarLayout() {
        // Sizes are scaled from a 750 x 1334 design canvas. For a 1080 x 1920 screen, scaleWidth
        // is 1.44 and scaleHeight is about 1.439, so the frame is 878 x 172 px and the barcode 864
        // x 158 px, leaving a few pixels of border inside the frame.
        val scaleWidth = ScreenMetrics.screenWidth / 750f
        val scaleHeight = ScreenMetrics.screenHeight / 1334f
        val params = LinearLayout.LayoutParams(
                (610 * scaleWidth).toInt(),
                (120 * scaleHeight).toInt())
        params.gravity = Gravity.CENTER
        paymentBarLayout.layoutParams = params
        barWidth = (600 * scaleWidth).toInt()
        barHeight = (110 * scaleHeight).toInt()
        val barParams = RelativeLayout.LayoutParams(barWidth, barHeight)
        barParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        barView.layoutParams = barParams
    }

    /**
     * 二维码图片框大小
     */
    private fun setQrLayout() {
        val scaleWidth = ScreenMetrics.screenWidth / 750f
        // Only the width scale is used, so the view stays square; on a 1080-wide screen qrSize is
        // (364 * 1.44).toInt() = 524 and the top margin is 28 px.
        qrSize = (364 * scaleWidth).toInt()
        val qrParams = RelativeLayout.LayoutParams(qrSize, qrSize)
        qrParams.topMargin = (20 * scaleWidth).toInt()
        qrParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        qrView.layoutParams = qrParams
    }

    /**
     * 检查支付开通状态
     */
    private fun checkOpenStatus() {
        // When ImeiCheck.check() fails, nothing is queried and the panel currently shown is left
        // unchanged.
        if (!ImeiCheck.check()) {
            return
        }
        // Every async callback here first returns if ActivityLifeCycleUtil reports the fragment
        // gone, so the synthetic view accessors are not touched after the view is destroyed.
        PaymentCodeApi.queryPaymentSetting { success, verified ->
            if (ActivityLifeCycleUtil.isFragmentDestory(activity, this)) {
                return@queryPaymentSetting
            }
            if (success) {
                paymentVerified = verified
                if (!verified) {
                    // 未开通钱包
                    showOpenLayout()
                    PaymentCodeApi.queryFaceAccount { succeed, accountStatus ->
                        if (ActivityLifeCycleUtil.isFragmentDestory(activity, this@PaymentCodeMainFragment)) {
                            return@queryFaceAccount
                        }
                        if (succeed) {
                            // The face-check row is hidden only when accountStatus equals "10".
                            // When the query fails, that second value is shown as the toast text.
                            faceCheckLayout.visibility = if ("10" == accountStatus) {
                                View.GONE} else {
                                View.VISIBLE
                            }
                        } else {
                            ToastUtil.showMessage(accountStatus)
                        }
                    }
                } else {
                    // 已开通钱包
                    fetchPaymentCode()
                    PaymentCodeApi.queryUserPayTypes("") { model ->
                        if (ActivityLifeCycleUtil.isFragmentDestory(activity, this@PaymentCodeMainFragment)) {
                            return@queryUserPayTypes
                        }
                        paymentMethodModel = model
                        if (!model.payTypes.isEmpty()) {
                            showPaymentMethod(model.payTypes[0])
                        }
                    }
                }

            } else {
                // A failed query switches to the error panel only while the wallet is not known to
                // be verified, so a code already drawn stays visible.
                if (!paymentVerified) {
                    showNetworkError()
                }
            }
        }
    }

    /**
     * 绘制条形码和二维码
     */
    private fun renderCodes(authCode: String, useRawCode: Boolean = false) {
        // Both images are drawn from the same content: the raw authCode when useRawCode is true,
        // otherwise the value createPayCode derives from authCode and the config's
        // payAuthFactorSec.
        val encodedCode = PaymentBitmapUtil.createPayCode(authCode, codeConfig?.payAuthFactorSec)
        val content = if (useRawCode) authCode else encodedCode
        // The old bitmap is recycled only after a new one has been created and set on the view, so
        // barView never draws a recycled bitmap. If creation returns null, the previous image
        // stays up. The QR code below follows the same order.
        val oldBarBitmap = barBitmap
        barBitmap = PaymentBitmapUtil.createCode128Bitmap(content, barWidth, barHeight)
        if (barBitmap != null) {
            barView.setImageBitmap(barBitmap)
        }
        if (barBitmap != null && oldBarBitmap != null && !oldBarBitmap.isRecycled) {
            oldBarBitmap.recycle()
        }
        val oldQrBitmap = qrBitmap
        qrBitmap = PaymentBitmapUtil.createQrCodeBitmap(content, qrSize, qrSize)
        if (qrBitmap != null) {
            qrView.setImageBitmap(qrBitmap)
        }
        if (qrBitmap != null && oldQrBitmap != null && !oldQrBitmap.isRecycled) {
            oldQrBitmap.recycle()
        }
        showPaymentCode()
        if (!codeRendered) {
            codeRendered = true
        }
    }

    private fun showNetworkError() {
        openLayout.visibility = View.GONE
        networkError.visibility = View.VISIBLE
        paymentCodeView.visibility = View.GONE
    }

    private fun showPaymentCode() {
        openLayout.visibility = View.GONE
        networkError.visibility = View.GONE
        paymentCodeView.visibility = View.VISIBLE
    }

    private fun showOpenLayout() {
        openLayout.visibility = View.VISIBLE
        networkError.visibility = View.GONE
        paymentCodeView.visibility = View.GONE
    }

    /**
     * Shows the success marker for 2000 ms and then restores the refresh button. The delayed
     * action checks that the fragment is still alive before touching any views.
     */
    private fun showRefreshSuccess() {
        setRefreshViewVisible(true)
        Handler().postDelayed({
            if (ActivityLifeCycleUtil.isFragmentDestory(activity, this)) {
                return@postDelayed
            }
            setRefreshViewVisible(false)
        }, 2000)
    }

    /**
     * true hides refreshView and shows updateSuccess; false does the reverse, and uses INVISIBLE
     * so updateSuccess keeps its space in the layout.
     */
    private fun setRefreshViewVisible(visible: Boolean) {
        if (visible) {
            refreshView.visibility = View.GONE
            updateSuccess.visibility = View.VISIBLE
        } else {
            refreshView.visibility = View.VISIBLE
            updateSuccess.visibility = View.INVISIBLE
        }
    }

    /**
     * 启动定时器
     */
    private fun startTimers() {
        // The null check on refreshTimer means repeated calls while the timers run schedule
        // nothing twice; a restart needs cancelTimers first.
        if (refreshTimer == null) {
            refreshTimer = Timer()
            if (refreshTask == null) {
                refreshTask = object : TimerTask() {
                    override fun run() {
                        // TimerTask.run executes on the Timer's background thread, so the work is
                        // posted to the UI thread; if the fragment has no activity at that moment,
                        // the tick is dropped.
                        activity?.runOnUiThread {
                            if (ActivityLifeCycleUtil.isFragmentDestory(activity, this@PaymentCodeMainFragment)) {
                                return@runOnUiThread
                            }
                            refreshPaymentCode()
                        }
                    }
                }
            }
            if (queryTask == null) {
                queryTask = object : TimerTask() {
                    override fun run() {
                        activity?.runOnUiThread {
                            // Each tick sends a new queryNoPayOrder even if an earlier one has not
                            // answered yet, and the response is handled on the UI thread.
                            PaymentCodeApi.queryNoPayOrder { orderStatus ->
                                if (ActivityLifeCycleUtil.isFragmentDestory(activity, this@PaymentCodeMainFragment)) {
                                    return@queryNoPayOrder
                                }
                                activity?.runOnUiThread {
                                    lastUpdateTime = System.currentTimeMillis()
                                    // lastUpdateTime is stamped on every response. One status
                                    // value opens the acquirer page. Otherwise, for a matching
                                    // channel with a non-empty token, pendingRefresh is set and
                                    // payment continues in PaymentPayH5Activity.
                                    if ("" == orderStatus.status) {
                                        pendingRefresh = false
                                        loadAcquirerUrl(orderStatus.orderId)
                                    } else if ("" == orderStatus.channel && !TextUtils.isEmpty(orderStatus.token)) {
                                        pendingRefresh = true
                                        gotoSnPaySdk(orderStatus.orderId, orderStatus.token)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The refresh first fires after 60 s and then every 60 s. Polling uses codeConfig's
            // pollingTime as both the delay and the period, or 500 ms while no config is loaded.
            // Both tasks share the one Timer thread.
            refreshTimer!!.schedule(refreshTask, 60 * 1000, 60 * 1000)
            refreshTimer!!.schedule(queryTask, codeConfig?.pollingTime ?: 500L, codeConfig?.pollingTime ?: 500L)
        }
    }

    /**
     * 取消定时器
     */
    private fun cancelTimers() {
        // Tasks and timer are set to null as well as cancelled because a cancelled TimerTask or
        // Timer cannot be scheduled again; startTimers builds new ones only when these fields are
        // null.
        refreshTask?.cancel()
        refreshTask = null
        queryTask?.cancel()
        queryTask = null
        refreshTimer?.cancel()
        refreshTimer = null
    }

    /**
     * 生成并展示二维码、条形码
     */
    private fun refreshPaymentCode() {
        // Without verification or an authId nothing is drawn; the error panel appears only when
        // ImeiCheck.check() fails.
        if (!paymentVerified || TextUtils.isEmpty(codeConfig?.payAuthId)) {
            if (!ImeiCheck.check()) {
                showNetworkError()
            }
            return
        }
        renderCodes(codeConfig!!.payAuthId, false)
        showRefreshSuccess()
        // The dialog appears when the authorization expires after the current server time,
        // diffMillis reports less than 86,400,000 ms (24 h) between the two, and ImeiCheck.check()
        // fails. For example, an expiry 3 hours ahead gives about 10,800,000 ms, which is under
        // the limit.
        if (DateCompareUtil.isFirstAfterSecond(codeConfig!!.payAuthExpirationTime, ServerClock.getCurrentTimeString()) &&
                DateCompareUtil.diffMillis(codeConfig!!.payAuthExpirationTime, ServerClock.getCurrentTimeString()) < 86400000
                && !ImeiCheck.check()) {
            CustomAlertDialog.showNoTitleRightBtn(activity!!.fragmentManager, "", "", null, true)
        }
    }

    /**
     * Moves the chosen entry to the front so index 0 holds the current method: with [A, B, C] and
     * index 2 the list becomes [C, A, B]. The index must be within the list.
     */
    private fun selectPaymentMethod(index: Int) {
        if (paymentMethodModel != null) {
            paymentMethod.visibility = View.VISIBLE
            val tempBean = paymentMethodModel!!.payTypes[index]
            paymentMethodModel!!.payTypes.removeAt(index)
            paymentMethodModel!!.payTypes.add(0, tempBean)
            showPaymentMethod(tempBean)
        } else {
            paymentMethod.visibility = View.GONE
        }
    }

    private fun loadAcquirerUrl(acqId: String) {
        // A progress dialog that cannot be dismissed blocks the screen until queryPaySuccess
        // answers.
        ProgressViewDialog.getInstance().showProgressDialog(activity)
        ProgressViewDialog.getInstance().setCannotDissmis()
        PaymentCodeApi.queryPaySuccess(acqId) { json ->
            if (ActivityLifeCycleUtil.isFragmentDestory(activity, this)) {
                return@queryPaySuccess
            }
            ProgressViewDialog.getInstance().dismissProgressDialog()
            // Only state "1" opens the H5 page at the returned url, with channelCode=01 and the
            // order id as acqId appended. A null response or any other state shows the dialog
            // instead.
            if (json != null && "1" == json.getString("state")) {
                val acquirerUrl = "${json.getString("url")}?channelCode=01&acqId=${acqId}"
                PaymentCodeConfig.getH5Callback()?.gotoH5WebVIew(activity!!, acquirerUrl)
            } else {
                showOpenDialog()
            }
        }
    }

    private fun showOpenDialog() {
        // The button listener opens EnvironmentUrls.getDefaultUrl() through the configured H5
        // callback, and does nothing when no callback is registered.
        CustomAlertDialog.showNoTitleTwoBtn(activity?.fragmentManager, "", "", null, "", View.OnClickListener { Tracker.onClick(it); PaymentCodeConfig.getH5Callback()?.gotoH5WebVIew(activity!!, EnvironmentUrls.getDefaultUrl()) }, true)
    }

    /**
     * 申领授权码
     */
    private fun fetchPaymentCode() {
        // Reading the IMEI needs READ_PHONE_STATE. Without it the permission is requested, and on
        // a grant onRequestPermissionsResult calls this method again.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            val imei = DeviceInfoUtil.getPhoneIMEI(activity)
            PaymentCodeApi.requestAuthorizationCodeAging(imei) { success, result, message ->
                if (ActivityLifeCycleUtil.isFragmentDestory(activity, this)) {
                    return@requestAuthorizationCodeAging
                }
                if (success && result != null) {
                    // The timers are restarted only when the polling interval has changed, because
                    // queryTask's period is fixed when it is scheduled. Before any config exists
                    // oldPollingTime is 0, so a first config with a nonzero interval restarts
                    // them.
                    val oldPollingTime = codeConfig?.pollingTime ?: 0L
                    codeConfig = result
                    if (codeConfig?.pollingTime != oldPollingTime) {
                        cancelTimers()
                        startTimers()
                    }
                    refreshPaymentCode()
                } else {
                    showNetworkError()
                    ToastUtil.showMessage(message)
                }
            }
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), permissionRequestCode)
        }
    }

    private fun gotoSnPaySdk(acqId: String, token: String) {
        LogUtils.i("PaymentCodeMainFragment", "toSNPaySdk")
        // The result callback is stored on PaymentPayH5Activity's class before the activity is
        // launched; a successful payment continues with loadAcquirerUrl for the same order id.
        PaymentPayH5Activity.callback = object: PaymentPayH5Activity.PayResultCallback{
            override fun onResult(success: Boolean) {
                if (success) {
                    loadAcquirerUrl(acqId)
                } else {
                    // 支付失败
                    ToastUtil.showMessage("")
                }
            }
        }
        val intent = Intent(activity, PaymentPayH5Activity::class.java)
        intent.putExtra("token", token)
        startActivity(intent)
    }

    private fun showPaymentMethod(payType: PayTypeList.PayType) {
        // Entries without a displayName are not shown; the icon shows a bank placeholder while
        // Glide loads it.
        if (!TextUtils.isEmpty(payType.displayName)) {
            paymentMethod.visibility = View.VISIBLE
            Glide.with(this)
                    .load(payType.iconUrl)
                    .apply(RequestOptions().placeholder(R.drawable.payment_bank_default))
                    .into(paymentMethodIcon)
            paymentMethodName.text = payType.displayName
            paymentMethodInfo.text = payType.subtitle
        }
    }

    private fun showPaymentMethodDialog(payTypeList: PayTypeList) {
        PaymentCodeMethodDialog.show(activity!!, payTypeList, AdapterView.OnItemClickListener { parent, view, position, id ->
            Tracker.onItemClick(parent, view, position, id)
            // Position 0 is the current method, so picking it changes nothing.
            if (position == 0) {
                return@OnItemClickListener
            }
            // When ImeiCheck.check() passes, the choice is first saved with defineUserPayTypes and
            // the list is reordered only if that succeeds; otherwise the list is reordered locally
            // at once.
            if (ImeiCheck.check()) {
                ProgressViewDialog.getInstance().showProgressDialog(activity)
                ProgressViewDialog.getInstance().setCannotDissmis()
                PaymentCodeApi.defineUserPayTypes(paymentMethodModel!!.payTypes[position]) { success, message ->
                    if (ActivityLifeCycleUtil.isFragmentDestory(activity, this)) {
                        return@defineUserPayTypes
                    }
                    ProgressViewDialog.getInstance().dismissProgressDialog()
                    if (success) {
                        selectPaymentMethod(position)
                    } else {
                        ToastUtil.showMessage(message)
                    }
                }
            } else {
                selectPaymentMethod(position)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }
}
