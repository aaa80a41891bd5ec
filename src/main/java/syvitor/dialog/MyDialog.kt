/*
 * Builds a custom-styled dialog from an inflated layout: the Builder creates the dialog and
 * inflates the layout up front, initView binds the title, message, checkbox, buttons and optional
 * input fields by id, and the other setters decorate those views and store callbacks before build
 * hands back the dialog. Clicks on the two buttons go through the Builder's own onClick to the
 * stored cancel and confirm lambdas. initView must run before any setter that touches views, since
 * those either dereference the bound fields with !! or quietly skip when they are null.
 */
package syvitor.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import syvitor.utils.LogUtils
import game.taptap.backpack.fights.android.cn.R
import kotlin.text.Regex

/**
 * The three constructors pass straight to Dialog; the Builder uses the one that takes a theme.
 */
class MyDialog : Dialog {

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(
        context,
        cancelable,
        cancelListener
    )


    /**
     * 自定义弹窗样式
     * layoutId 自定义布局
     *
     */
    class Builder(val context: Context, layoutId: Int) : View.OnClickListener {
        private val mView: View
        private var tvTitle: TextView? = null
        private var tvMessage: TextView? = null
        private var checkMsg: TextView? = null
        private var etName: EditText? = null
        private var etIdNumber: EditText? = null
        private var checkBox: CheckBox? = null
        private var btnCancel: Button? = null
        private var btnConfirm: Button? = null
        // Button ids kept so onClick can tell which button was pressed; 0 means that button was
        // not requested.
        private var mCancelId = 0
        private var mConfirmId = 0
        // Created once per Builder with the custom_dialog style; build returns this same instance
        // every time.
        private val mDialog: MyDialog = MyDialog(
            context,
            R.style.custom_dialog
        )
        private var mSpannableStringBuilder: SpannableStringBuilder? = null
        private val tag = "=== MyDialog === "

        init {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent, so its size comes from the params given to
            // addContentView: full width, with height wrapping the content.
            mView = inflater.inflate(layoutId, null, false)
            mDialog.addContentView(
                mView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT
                )
            )
        }

        //控件绑定
        fun initView(
            titleId: Int, messageId: Int, checkMsgId: Int, checkBoxId: Int, cancelId: Int,
            confirmId: Int, etNameId: Int = 0, etNumberId: Int = 0
        ): Builder {
            mCancelId = cancelId
            mConfirmId = confirmId
            tvTitle = mView.findViewById(titleId)
            tvMessage = mView.findViewById(messageId)
            checkMsg = mView.findViewById(checkMsgId)
            btnCancel = mView.findViewById(cancelId)
            btnConfirm = mView.findViewById(confirmId)
            // etNameId and etNumberId default to 0 for layouts without input fields; setEditText
            // and setTextChangedListener need both fields to have been found.
            etName = mView.findViewById(etNameId)
            etIdNumber = mView.findViewById(etNumberId)
            checkBox = mView.findViewById(checkBoxId)
            // Only non-zero ids get a click listener, so a layout without one of the buttons can
            // pass 0; the Builder itself is the listener and dispatches in onClick.
            if (cancelId != 0) {
                btnCancel!!.setOnClickListener(this)
            }
            if (confirmId != 0) {
                btnConfirm!!.setOnClickListener(this)
            }
            return this
        }

        /**
         *  down 按下
         *  up 松开
         */
        fun setBtnTextColor(activity: Activity, down: Int, up: Int): Builder {
            // Needs initView to have found a cancel button. The colors are ARGB ints, applied on
            // press and on release.
            btnCancel!!.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    LogUtils.d("$tag setBtnTextColor ===> 按下了")
                    activity.runOnUiThread {
                        btnCancel!!.setTextColor(down)
                    }

                } else if (event.action == MotionEvent.ACTION_UP) {
                    LogUtils.d("$tag setBtnTextColor ===> 松开了")
                    activity.runOnUiThread {
                        btnCancel!!.setTextColor(up)
                    }

                }
                // Returning false leaves the event unconsumed, so the button keeps its normal
                // press handling and the click still reaches onClick.
                return@setOnTouchListener false
            }
            return this
        }


        //Title
        fun setTitle(title: String?): Builder {
            tvTitle?.text = title
            return this
        }

        //内容设置
        fun setMessage(message: String?): Builder {
            tvMessage?.text = message
            return this
        }

        //设置点击监听
        private var mOnCancel: (View) -> Unit = { }
        fun setOnCancelListener( cancel: (View) -> Unit): Builder {
            mOnCancel = cancel
            return this
        }

        private var mOnConfirm: (View, CheckBox?, EditText?, EditText?) -> Unit ={ _,_,_,_->}
        fun setOnConfirmListener(
            confirm: (
                View,
                CheckBox?,
                EditText?,
                EditText?
            ) -> Unit
        ): Builder {
            mOnConfirm = confirm
            return this
        }

        //设置点击外部是否可消失
        fun setCancelable(flag: Boolean): Builder {
            mDialog.setCancelable(flag)
            return this
        }

        /**
         * 设置 页面 输入输出
         */

        private var mOnEditTextCallBack :(EditText, EditText)-> Unit = { _, _ -> }
        fun setEditText(
            editTextCallBack: ((EditText, EditText) -> Unit)
        ): Builder {
            mOnEditTextCallBack = editTextCallBack
            // The callback runs once right away with both fields and is also kept in
            // mOnEditTextCallBack; both fields must exist or the !! throws.
            editTextCallBack.invoke(etName!!, etIdNumber!!)
            return this
        }

        /**
         * 设置span
         * @param flags 0-message, 1-checkMsg
         */
        fun setSpan(
            clickableSpan: ClickableSpan, start: Int,
            end: Int, color: Int, flags: Int
        ): Builder {
            // flags picks the target view: 0 the message, 1 the check text; any other value leaves
            // both unchanged.
            when (flags) {
                0 -> {
                    setTextView(clickableSpan, tvMessage!!, start, end, color)
                }
                1 -> {
                    setTextView(clickableSpan, checkMsg!!, start, end, color)
                }
                else -> {

                }
            }
            return this
        }

        private fun setTextView(
            clickableSpan: ClickableSpan, mText: TextView,
            start: Int, end: Int, color: Int
        ) {
            if (mSpannableStringBuilder == null) {
                mSpannableStringBuilder = SpannableStringBuilder()
            }
            // The builder starts from the view's current text, so start and end index into that
            // text; for example start 4, end 8 make characters 4 through 7 clickable and colored.
            mSpannableStringBuilder!!.append(mText.text)
            //点击事件
            mSpannableStringBuilder!!.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            //color
            val colorSpan = ForegroundColorSpan(color)
            mSpannableStringBuilder!!.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mText.text = mSpannableStringBuilder
            mText.movementMethod = LinkMovementMethod.getInstance()
            if (mText.text is Spannable) {
                val s = mText.text as Spannable
                // MyUnderlineSpan covers the whole text and sets the paint's underline flag to
                // false.
                s.setSpan(MyUnderlineSpan(), 0, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // Cleared so the next call starts with an empty builder instead of appending this text
            // a second time.
            mSpannableStringBuilder = null
        }

        /**
         * 设置输入正则
         */

        fun setTextChangedListener(editTextId: Int, regex: String): Builder {
            // Matches the given id against the two bound fields; an id that matches neither leaves
            // the dialog unchanged.
            if (editTextId == etName!!.id) {
                setTextChangedListener(etName!!, regex)
            } else if (editTextId == etIdNumber!!.id) {
                setTextChangedListener(etIdNumber!!, regex)
            }
            return this
        }

        private fun setTextChangedListener(editText: EditText, regex: String) {
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val text: String = s.toString()
                    // The whole text must match, not just part of it: with regex "[0-9]*", typing
                    // "12a" fails and drops the last character, leaving "12".
                    val matches: Boolean = Regex(regex).matches(text)
                    if (text.isNotEmpty()) {
                        if (s!!.isNotEmpty() && !matches) {
                            // Editing s here triggers afterTextChanged again, so trailing
                            // characters keep being removed until the text matches or is empty.
                            // The removed character is always the last one, wherever the cursor
                            // was.
                            s.delete(s.length - 1, s.length)
                        }
                    }
                }
            })
        }


        private var mTextChangedListener: (Int, String) -> Unit = { _, _->
        }

        fun build(): MyDialog {
            // Returns the dialog without calling show on it.
            return mDialog
        }

        override fun onClick(v: View?) {
            // Dispatches by view id against the ids saved in initView; the confirm callback gets
            // the checkbox and input fields, which may be null if their ids were not found.
            when (v?.id) {
                mCancelId -> {
                    mOnCancel.invoke(v!!)
                }
                mConfirmId -> {
                    //设置点击触发的Listener
                    mOnConfirm.invoke(v!!, checkBox, etName, etIdNumber)
                }
                else -> {}
            }
        }


    }
}
