/*
 * Runs the payment-code opening flow: query the password status, show a password dialog, verify
 * the entered password, then hand off to SMS verification. startOpen enters at sendQueryPwdStatus,
 * and the status it returns picks the simple or the normal dialog. Completing a dialog calls
 * setPayment. The find-password link goes through findPayPwd. A successful reset and a rejected
 * password both loop back to the status query. The caller's callback is passed through every step
 * and ends the flow.
 */
package com.mivaro.mobile.epa.paymentcode.open

import android.content.Intent
import android.support.v4.app.FragmentActivity
import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil
import com.mivaro.mobile.epa.kits.utils.ActivityLifeCycleUtil
import com.mivaro.mobile.epa.kits.utils.ToastUtil
import com.mivaro.mobile.epa.kits.view.ProgressViewDialog
import com.mivaro.mobile.epa.paymentcode.utils.PaymentCodePayPwdUtil
import com.mivaro.mobile.epa.paypwdinputview.NormalPwdDialogFragment
import com.mivaro.mobile.epa.paypwdinputview.SimplePwdDialogFragment

object PaymentCodeOpenUtil{

    fun startOpen(activity: FragmentActivity,openFace:Boolean,callBack:(Boolean,String)->Unit){
        sendQueryPwdStatus(activity,openFace,callBack)
    }

    /**
     * A progress dialog that cannot be dismissed covers the query. If the activity is destroyed
     * before the reply arrives, the reply is ignored entirely, and the callback is not called.
     */
    private fun sendQueryPwdStatus(activity: FragmentActivity,openFace:Boolean,callBack:(Boolean,String)->Unit){
        ProgressViewDialog.getInstance().showProgressDialog(activity)
        ProgressViewDialog.getInstance().setCannotDissmis()
        com.mivaro.mobile.epa.paymentcode.open.sendQuerySimplePwdStatus { it, status,isLock ->
            if (!ActivityLifeCycleUtil.isActivityDestory(activity)){
                ProgressViewDialog.getInstance().dismissProgressDialog()
                if(it){
                    // Status and lock are cached on the shared user object before a dialog is
                    // chosen.
                    ExchangeRmdNumUtil.getUser().setSimplepwdStatus(status)
                    ExchangeRmdNumUtil.getUser().setSimplepwdLock(isLock)
                    // Only status "1" selects the simple-password dialog. Any other value,
                    // including an empty one, shows the normal dialog.
                    showPwdChecker(activity,"1"==status,openFace,callBack)
                }else{
                    callBack(false,status)
                }
            }
        }
    }

    /**
     * Both branches wire the same three outcomes, and each listener dismisses its dialog first.
     * Close reports (false, ""). Complete passes the entered value to setPayment, with isNumber
     * matching the dialog type. Find-password starts the reset.
     */
    private fun showPwdChecker(activity: FragmentActivity,simplepwdStatus:Boolean,openFace:Boolean,callBack:(Boolean,String)->Unit){
        if (simplepwdStatus){
            SimplePwdDialogFragment.getInstance().showDialog(
                    activity.fragmentManager,
                    SimplePwdDialogFragment.CloseListener {
                        SimplePwdDialogFragment.getInstance().dismissDialog()
                        callBack(false,"")
                    },
                    SimplePwdDialogFragment.CompleteListener {
                        SimplePwdDialogFragment.getInstance().dismissDialog()
                        setPayment(activity,true,it,openFace,callBack)
                    },
                    SimplePwdDialogFragment.FindPwdListener {
                        SimplePwdDialogFragment.getInstance().dismissDialog()
                        findPayPwd(activity,openFace,callBack)
                    }
            )
        }else{
            NormalPwdDialogFragment.getInstance().showDialog(
                    activity.fragmentManager,
                    NormalPwdDialogFragment.CloseListener {
                        NormalPwdDialogFragment.getInstance().dismissDialog()
                        callBack(false,"")
                    },
                    NormalPwdDialogFragment.CompleteListener {
                        NormalPwdDialogFragment.getInstance().dismissDialog()
                        setPayment(activity,false,it,openFace,callBack)
                    },
                    NormalPwdDialogFragment.FindPwdListener {
                        NormalPwdDialogFragment.getInstance().dismissDialog()
                        findPayPwd(activity,openFace,callBack)
                    }
            )
        }
    }

    /**
     * After a successful reset, the status is set to "1" locally and then re-queried, so the next
     * dialog follows the server's answer. A failed reset ends the flow with its message.
     */
    private fun findPayPwd(activity: FragmentActivity,openFace:Boolean,callBack:(Boolean,String)->Unit){
        val user = ExchangeRmdNumUtil.getUser()
        PaymentCodePayPwdUtil.setPayPwd(activity, object : PaymentCodePayPwdUtil.SetPayPwdCallBack{
            override fun onResult(isSuccess: Boolean, msg: String) {
                if (isSuccess){
                    user.setSimplepwdStatus("1")
                    sendQueryPwdStatus(activity,openFace,callBack)
                }else{
                    callBack(false,msg)
                }
            }
        })
    }

    /**
     * token is the value from the password dialog and is sent as the password.
     */
    private fun setPayment(activity:FragmentActivity,isNumber:Boolean,token:String,openFace:Boolean,callBack:(Boolean,String)->Unit){
        ProgressViewDialog.getInstance().showProgressDialog(activity)
        ProgressViewDialog.getInstance().setCannotDissmis()

        com.mivaro.mobile.epa.paymentcode.open.sendPaymentPwd(isNumber,token){ isSuccess, data, msg ->
            if (!ActivityLifeCycleUtil.isActivityDestory(activity)){
                ProgressViewDialog.getInstance().dismissProgressDialog()
                if (isSuccess){
                    // The final result reaches the caller through this static field, which is set
                    // before the SMS screen starts. The screen's boolean becomes (true, "") or
                    // (false, "").
                    PaymentSMSVerifyActivity.smsResultCallback = (object : PaymentSMSVerifyActivity.SmsResultCallback{
                        override fun onResult(isSuccess: Boolean) {
                            if (isSuccess){
                                callBack(true, "")
                            }else{
                                callBack(false, "")
                            }
                        }
                    })
                    // With openFace, faceToFacePay "10" is added to the server result before it is
                    // forwarded. If the result is null, the extra is null.
                    if (openFace && data != null ) {
                        data.put("faceToFacePay","10")
                    }
                    val intent = Intent(activity,PaymentSMSVerifyActivity::class.java)
                    intent.putExtra("result", data?.toString())
                    activity.startActivity(intent)
                }else{
                    // When the password is rejected, the message is shown and the flow restarts
                    // from the status query, so the user is asked for the password again instead
                    // of the flow ending.
                    ToastUtil.showMessage(msg)
                    sendQueryPwdStatus(activity,openFace,callBack)
                }
            }
        }
    }



}
