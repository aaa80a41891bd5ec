/*
 * Builds a custom-styled dialog around an inflated layout whose title, message and three buttons
 * are found by ids the caller supplies. The Builder creates the dialog and adds the view in its
 * constructor, initView must then bind the child views, and only after that do the setters take
 * effect. create() hands back the same dialog the setters changed.
 */
package cg.pay

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cg.iap.R

class MyDialog : Dialog {
    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context,
        cancelable,
        cancelListener)

    class Builder {
        private val tag = "=== MyDialog === "
        // Created once in the constructor and returned by create(), so changes made after create()
        // still reach the dialog that is shown.
        private val mDialog: MyDialog
        private val mView: View
        private var tvTitle: TextView? = null
        private var tvMessage: TextView? = null
        private var btnPositive: View? = null
        private var btnNegative: View? = null
        private var btnNeutral: View? = null

        constructor(context: Context, layoutId: Int) {
            // Every dialog from this builder uses the custom_dialog style, whatever the context's
            // theme.
            mDialog = MyDialog(context, R.style.custom_dialog)
            //Bind layout file
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent, so the size comes from the layout params passed to
            // addContentView: full width, with height wrapping the content.
            mView = inflater.inflate(layoutId, null, false)
            //Add view
            mDialog.addContentView(mView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        /**
         * Initialize child view
         *
         * @param titleId dialog title id
         */
        fun initView(titleId: Int, messageId: Int, positiveId: Int, negativeId: Int, neutralId: Int): Builder {
            // findViewById gives null for an id not in the layout; the setter for that view then
            // does nothing.
            tvTitle = mView.findViewById(titleId)
            tvMessage = mView.findViewById(messageId)
            btnPositive = mView.findViewById(positiveId)
            btnNegative = mView.findViewById(negativeId)
            btnNeutral = mView.findViewById(neutralId)
            return this
        }

        /**
         * set dialog title
         *
         * @param title dialog title
         */
        fun setTitle(title: String?): Builder {
            // Before initView this field is null, so the call is silently skipped.
            if (tvTitle != null) {
                tvTitle!!.text = title
            }
            return this
        }

        /**
         * set dialog message
         *
         * @param message dialog message
         */
        fun setMessage(message: String?): Builder {
            if (tvMessage != null) {
                tvMessage!!.text = message
            }
            return this
        }

        /**
         * set weChatpay listener
         */
        fun setOnWeChatListener(onClickListener: View.OnClickListener?): Builder {
            // The WeChat listener goes on the negative button, the Ali listener below on the
            // positive one, and the cancel listener on the neutral one.
            if (btnNegative != null) {
                btnNegative!!.setOnClickListener(onClickListener)
            }
            return this
        }

        /**
         * set aliPay listener
         */
        fun setOnAliListener(onClickListener: View.OnClickListener?): Builder {
            if (btnPositive != null) {
                btnPositive!!.setOnClickListener(onClickListener)
            }
            return this
        }

        /**
         * set cancel listener
         */
        fun setOnCancelListener(onClickListener: View.OnClickListener?): Builder {
            // The listener is only attached; no code here dismisses the dialog on click.
            if (btnNeutral != null) {
                btnNeutral!!.setOnClickListener(onClickListener)
            }
            return this
        }

        /**
         * set whether dialog can be canceled
         */
        fun setCancelable(flag: Boolean): Builder {
            mDialog.setCancelable(flag)
            return this
        }

        fun create(): MyDialog {
            return mDialog
        }
    }
}
