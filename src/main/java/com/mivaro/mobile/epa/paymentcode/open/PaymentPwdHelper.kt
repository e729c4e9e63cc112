/*
 * Checks with the server whether the user uses a simple payment password, shows the matching
 * password dialog, and sends the entered password to the server for verification. If verification
 * succeeds, control passes to PaymentSMSVerifyActivity, which reports its outcome through a static
 * callback. If verification fails, the flow starts again from the status query. The find-password
 * action runs the set-pay-password flow and then queries the status again. The caller's callBack
 * gets a success flag and a message.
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

/**
 * 对外提供一个支付密码的管理类
 * 检查服务器是否有设置过支付密码，并弹出对应的密码输入框
 */

object PaymentPwdHelper {

    /**
     * apiScene only decides whether the verify result is marked with faceToFacePay before the SMS
     * step starts.
     */
    fun checkPwdStatus(activity: FragmentActivity, apiScene: Boolean, callBack:(Boolean,String)->Unit){
        requestPwdStatus(activity,apiScene,callBack)
    }

    /**
     * 请求用户是否设置了支付密码
     */
    private fun requestPwdStatus(activity:FragmentActivity,apiScene: Boolean, callBack:(Boolean,String)->Unit){
        // The progress dialog is made non-cancellable so the user cannot act while the query is
        // pending; it is dismissed only in the response handler.
        ProgressViewDialog.getInstance().showProgressDialog(activity)
        ProgressViewDialog.getInstance().setCannotDissmis()

        // When the activity is already destroyed, the response is dropped: the progress dialog is
        // not dismissed and callBack is never called.
        PaymentPwdApi.querySimplePwdStatus { code, status, lock ->
            if(ActivityLifeCycleUtil.isActivityDestory(activity))return@querySimplePwdStatus

            ProgressViewDialog.getInstance().dismissProgressDialog()

            if(code){
                // The returned status and lock flag are cached on the shared user object, so other
                // code reading it sees the latest server state.
                var userInfo = ExchangeRmdNumUtil.getUser()
                userInfo.simplepwdStatus = status
                userInfo.isSimplepwdLock = lock

                // Only the exact string "1" selects the simple dialog; any other status, including
                // null, falls through to the normal dialog.
                if ("1" == status) {//简易密码输入框
                    showPwdDialog(activity,true,apiScene,callBack)
                } else {//普通密码输入框
                    showPwdDialog(activity,false,apiScene,callBack)
                }

            }else{
                // On a failed query, the status value is passed back as the message.
                callBack(false,status)//其他特殊情况，回调
            }
        }
    }


    /**
     * Both dialog classes are used as singletons; each listener dismisses the dialog before moving
     * on, so only one dialog is open at a time.
     */
    private fun showPwdDialog(activity: FragmentActivity, userSimplePwd:Boolean, apiScene: Boolean, callBack:(Boolean,String)->Unit){

        if(userSimplePwd){
            SimplePwdDialogFragment.getInstance().showDialog(activity.fragmentManager, object : SimplePwdDialogFragment.CloseListener{
                override fun close() {
                    SimplePwdDialogFragment.getInstance().dismissDialog()
                    // Closing the dialog ends the flow with failure and an empty message.
                    callBack(false,"")
                }
            }, object : SimplePwdDialogFragment.CompleteListener{
                override fun submit(pwd: String) {
                    SimplePwdDialogFragment.getInstance().dismissDialog()
                    verifyPwd(activity,true,pwd,apiScene,callBack)
                }
            }, object : SimplePwdDialogFragment.FindPwdListener{
                override fun findPwd() {
                    SimplePwdDialogFragment.getInstance().dismissDialog()
                    // Finding the password hands off to queryUser, which re-enters
                    // requestPwdStatus if setting the password succeeds.
                    queryUser(activity,apiScene,callBack)
                }
            })
        }else{
            NormalPwdDialogFragment.getInstance().showDialog(activity.fragmentManager, object : NormalPwdDialogFragment.CloseListener{
                override fun close() {
                    NormalPwdDialogFragment.getInstance().dismissDialog()
                    callBack(false,"")
                }
            }, object : NormalPwdDialogFragment.CompleteListener{
                override fun submit(pwd: String) {
                    NormalPwdDialogFragment.getInstance().dismissDialog()
                    verifyPwd(activity,false,pwd,apiScene,callBack)
                }
            }, object : NormalPwdDialogFragment.FindPwdListener{
                override fun findPwd() {
                    NormalPwdDialogFragment.getInstance().dismissDialog()
                    queryUser(activity,apiScene,callBack)
                }
            })
        }
    }


    private fun queryUser(activity: FragmentActivity, apiScene: Boolean, callBack:(Boolean,String)->Unit){
        val user = ExchangeRmdNumUtil.getUser()
        PaymentCodePayPwdUtil.setPayPwd(activity, object : PaymentCodePayPwdUtil.SetPayPwdCallBack{
            override fun onResult(isSuccess: Boolean, msg: String) {
                if (isSuccess){
                    // The local status is set to "1" first, but requestPwdStatus then overwrites
                    // it at the cache step with whatever the server returns.
                    user.setSimplepwdStatus("1")
                    requestPwdStatus(activity,apiScene,callBack)
                }else{
                    // If setting the password fails, the flow ends and its message goes to the
                    // caller.
                    callBack(false,msg)
                }
            }
        })
    }


    /**
     * Shows the same non-cancellable progress dialog as requestPwdStatus while the server checks
     * the password.
     */
    private fun verifyPwd(activity: FragmentActivity, simplePwd:Boolean,pwd: String, apiScene: Boolean, callBack:(Boolean,String)->Unit){
        ProgressViewDialog.getInstance().showProgressDialog(activity)
        ProgressViewDialog.getInstance().setCannotDissmis()

        PaymentPwdApi.verifyPaymentPwd(simplePwd,pwd, { code, result, msg ->
            if(ActivityLifeCycleUtil.isActivityDestory(activity))return@verifyPaymentPwd

            ProgressViewDialog.getInstance().dismissProgressDialog()


            // On a wrong password, the user sees a toast and the whole status check runs again, so
            // a new dialog appears; callBack is not called here.
            if(!code){
                ToastUtil.showMessage(msg)
                requestPwdStatus(activity, apiScene, callBack)//重新检查输入
            }else{

                // The static callback must be set before the activity starts so the activity can
                // report back; it maps the SMS result straight to callBack with an empty message.
                PaymentSMSVerifyActivity.smsResultCallback = (object : PaymentSMSVerifyActivity.SmsResultCallback{
                    override fun onResult(result: Boolean) {
                        if(result){
                            callBack(true,"")
                        }else{
                            callBack(false,"")
                        }
                    }
                })

                // A null result skips the marker, and the extra below then carries null.
                if(apiScene && null != result){
                    result.put("faceToFacePay", "10")
                }

                val intent = Intent(activity, PaymentSMSVerifyActivity::class.java)
                intent.putExtra("result",result?.toString())
                activity.startActivity(intent)
            }
        })
    }


}
