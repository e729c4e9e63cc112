package kotlinx.android.synthetic.main.fragment_payment_code_main

import android.support.v4.app.Fragment
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.mivaro.epafusion.R

/**
 * The views of layout fragment_payment_code_main as properties of the fragment that shows it,
 * looked up by id (what the Gradle-only synthetic-view plugin generates).
 */
val Fragment.refreshView: TextView get() = view!!.findViewById<TextView>(R.id.refreshView)!!
val Fragment.paymentMethod: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.paymentMethod)!!
val Fragment.refresh: TextView get() = view!!.findViewById<TextView>(R.id.refresh)!!
val Fragment.openButton: Button get() = view!!.findViewById<Button>(R.id.openButton)!!
val Fragment.openFaceCheckbox: CheckBox get() = view!!.findViewById<CheckBox>(R.id.openFaceCheckbox)!!
val Fragment.openFaceText: TextView get() = view!!.findViewById<TextView>(R.id.openFaceText)!!
val Fragment.paymentBarLayout: RelativeLayout get() = view!!.findViewById<RelativeLayout>(R.id.paymentBarLayout)!!
val Fragment.barView: ImageView get() = view!!.findViewById<ImageView>(R.id.barView)!!
val Fragment.qrView: ImageView get() = view!!.findViewById<ImageView>(R.id.qrView)!!
val Fragment.faceCheckLayout: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.faceCheckLayout)!!
val Fragment.openLayout: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.openLayout)!!
val Fragment.networkError: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.networkError)!!
val Fragment.paymentCodeView: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.paymentCodeView)!!
val Fragment.updateSuccess: TextView get() = view!!.findViewById<TextView>(R.id.updateSuccess)!!
val Fragment.paymentMethodIcon: ImageView get() = view!!.findViewById<ImageView>(R.id.paymentMethodIcon)!!
val Fragment.paymentMethodName: TextView get() = view!!.findViewById<TextView>(R.id.paymentMethodName)!!
val Fragment.paymentMethodInfo: TextView get() = view!!.findViewById<TextView>(R.id.paymentMethodInfo)!!
