/*
 * Shows a full-screen dialog listing payment methods from a PayTypeList, with the first entry
 * marked as selected. show inflates the layout, binds the back button and list, and stores the
 * dialog in a singleton field. The shared listener objects dismiss whatever dialog that field
 * holds, because they keep no reference of their own. Picking an item first forwards the click to
 * the caller's listener, then closes the dialog; the back button only closes it.
 */
package com.mivaro.mobile.epa.paymentcode.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bytedance.applog.tracker.Tracker
import com.mivaro.epafusion.R
import com.mivaro.mobile.epa.paymentcode.main.PayTypeList

object PaymentCodeMethodDialog {
    /**
     * The most recently shown dialog, read by both dismiss listeners; null once that dialog has
     * been dismissed.
     */
    private var dialog: Dialog? = null
    fun show(context: Context, model: PayTypeList,listener: AdapterView.OnItemClickListener) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = layoutInflater.inflate(R.layout.popup_window_payment_code_method, null)
        bindListeners(context, rootView, model, listener)
        val newDialog = Dialog(context, R.style.PaymentDialogFullscreen)
        // Clears the field only if it still holds this dialog. Example: show A, then show B, so
        // the field holds B; when A is dismissed later, the field is not A, so B stays reachable.
        newDialog.setOnDismissListener { if (dialog === newDialog) dialog = null }
        dialog = newDialog
        dialog!!.setContentView(rootView)
        dialog?.show()
    }

    private fun bindListeners(context: Context, view:View, model: PayTypeList, listener: AdapterView.OnItemClickListener) {
        // Back dismisses without telling the caller's listener anything.
        view.findViewById<View>(R.id.btn_back).setOnClickListener(DismissOnClickListener)
        val listView = view.findViewById<View>(R.id.pay_list) as ListView
        listView.adapter = PaymentMethodAdapter(context, model)
        // Wrapping the caller's listener makes every selection also close the dialog.
        listView.onItemClickListener = DismissOnItemClickListener(listener)
    }

    /**
     * Rows map directly onto model.payTypes: position n shows payTypes[n], and the item id is the
     * position itself.
     */
    class PaymentMethodAdapter(private val context: Context, private val model: PayTypeList) : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val viewHolder: ViewHolder2
            // A new row is inflated only when there is no recycled view; its child views are
            // cached in a ViewHolder2 stored as the row's tag.
            if (convertView == null) {
                val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = layoutInflater.inflate(R.layout.item_payment_code_method, null)
                viewHolder = ViewHolder2()
                convertView!!.tag = viewHolder
                viewHolder.iconView = convertView.findViewById<View>(R.id.pay_img) as ImageView
                viewHolder.nameView = convertView.findViewById<View>(R.id.pay_name) as TextView
                viewHolder.infoView = convertView.findViewById<View>(R.id.pay_info) as TextView
                viewHolder.checkedView = convertView.findViewById<View>(R.id.pay_checked) as ImageView
            } else {
                viewHolder = convertView.tag as ViewHolder2
            }

            val payType = model.payTypes[position]
            // The default bank drawable shows until the icon URL has loaded.
            Glide.with(context).load(payType.iconUrl).apply(RequestOptions().placeholder(R.drawable.payment_bank_default)).into(viewHolder.iconView!!)
            viewHolder.nameView?.text = payType.displayName
            viewHolder.infoView?.text = payType.subtitle

            // The first entry is the currently selected payment method
            if (position == 0) {
                // Both branches set visibility because recycled rows keep old state; a row reused
                // from position 0 would otherwise keep its checkmark at position 3.
                viewHolder.checkedView!!.visibility = View.VISIBLE
            } else {
                viewHolder.checkedView!!.visibility = View.GONE
            }

            return convertView
        }

        override fun getItem(position: Int): Any {
            return model.payTypes[position]
        }

        override fun getCount(): Int {
            return model.payTypes.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    /**
     * Holds one row's four child views so rebinding a recycled row needs no findViewById lookups.
     */
    internal class ViewHolder2 {
        var nameView: TextView? = null
        var infoView: TextView? = null
        var iconView: ImageView? = null
        var checkedView: ImageView? = null
    }

    /**
     * One shared instance serves every dialog, so it dismisses whichever dialog the field
     * currently holds.
     */
    object DismissOnClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Tracker.onClick(v)
            dialog?.dismiss()
        }
    }

    class DismissOnItemClickListener(private val listener: AdapterView.OnItemClickListener) : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            Tracker.onItemClick(parent, view, position, id)
            // The caller's listener runs before dismissal, and its position indexes model.payTypes
            // directly.
            listener.onItemClick(parent, view, position, id)
            dialog?.dismiss()
        }
    }
}
