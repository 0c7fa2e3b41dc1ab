/*
 * Shows a full-screen dialog with a transparent background where the user picks the Default or
 * Darker topic, and reports the pick only when OK is pressed. onCreate inflates the layout and
 * reads the saved topic into originalTopic and resultTopic. It then binds views and wires clicks,
 * in that order, because the handlers use views set in bindViews. Tapping an option only moves the
 * highlight and updates resultTopic. OK dismisses and calls back, while Cancel only dismisses.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import compat.ColorHelper
import money.com.piggybank.R
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC

class TopicSwitchDialog: Dialog {

    val activity: Activity
    val callback: OnResultListener

    /**
     * Runs before the constructor body, so touching outside the window never closes the dialog.
     */
    init {
        setCanceledOnTouchOutside(false)
    }

    constructor(
        activity: Activity,
        callback: OnResultListener
    ) : super(activity) {
        this.activity = activity
        this.callback = callback
    }

    lateinit var originalTopic: TOPIC
    lateinit var resultTopic: TOPIC // 옵션을 선택한 것만으로는 확정이 아니므로 OK를 눌렀을 때 callback에 전달하기 위한 값

    lateinit var llTitle: LinearLayout
    lateinit var tvTitle: TextView
    lateinit var llOptionDefault: LinearLayout
    lateinit var llOptionDarker: LinearLayout
    lateinit var llMsg: LinearLayout
    lateinit var tvMsg: TextView
    lateinit var llBtn: LinearLayout
    lateinit var tvCancel: TextView
    lateinit var tvOk: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater: LayoutInflater = activity.layoutInflater
        setContentView(inflater.inflate(R.layout.dialog_3_0_topic_switch, null))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Both values are reset each time the dialog is created, so changed stays false until an
        // option other than the saved one is tapped.
        originalTopic = TopicStyleHelper.loadTopicStyle(activity)
        resultTopic = originalTopic

        bindViews()
        setOnClickListeners()
    }

    /**
     * Must run after bindViews, because reading a lateinit view that is still unset throws
     * UninitializedPropertyAccessException.
     */
    fun setOnClickListeners() {
        llOptionDefault.setOnClickListener {
            val topic = TOPIC.Default
            applyTopicStyle(activity, topic)
            resultTopic = topic
        }
        llOptionDarker.setOnClickListener {
            val topic = TOPIC.Darker
            applyTopicStyle(activity, topic)
            resultTopic = topic
        }

        tvCancel.setOnClickListener {
            dismiss()
        }
        tvOk.setOnClickListener {
            dismiss()
            // dismiss runs first, then the callback; for example, tapping Darker when Darker is
            // already saved still calls back with Darker, but with changed = false.
            val changed = resultTopic!=originalTopic
            callback.onResult(changed, resultTopic)
        }
    }

    fun bindViews() {
        llTitle = findViewById(R.id.ll_title)
        tvTitle = findViewById(R.id.tv_title)
        llOptionDefault = findViewById(R.id.ll_option_default)
        llOptionDarker = findViewById(R.id.ll_option_darker)
        llMsg = findViewById(R.id.ll_msg)
        tvMsg = findViewById(R.id.tv_msg)
        llBtn = findViewById(R.id.ll_btn)
        tvCancel = findViewById(R.id.tv_cancel)
        tvOk = findViewById(R.id.tv_ok)

        // Both style calls read the saved topic, so the option that is currently applied starts
        // out highlighted.
        applyTitleStyle()
        applyTopicStyle(activity, TopicStyleHelper.loadTopicStyle(activity))
    }

    /**
     * Topic 변경이 OK 되기 전까지는 실제로 변경을 해서는 안됨.
     */
    fun applyTopicStyle(context: Context, topic: TOPIC) {
        // 실제로 적용된 스타일 (얘에 대해서 보여주면 안됨)
        val originalTopic = TopicStyleHelper.loadTopicStyle(activity)
        // The border always comes from the saved topic, not the chosen one; for example, with
        // Default saved, choosing Darker puts the Default-style border on the Darker option.
        val originalBorder = when(originalTopic) {
            TOPIC.Default -> R.drawable.dialog_3_0_switch_topic_option_border_default
            TOPIC.Darker -> R.drawable.dialog_3_0_switch_topic_option_border_darker
        }

        // 선택해서 이제 적용하려는 스타일 (얘에 대해서 보여줘야 함)
        when(topic) {
            // Exactly one option gets the border and the other gets clear_img, so a click never
            // leaves both options highlighted.
            TOPIC.Default -> {
                llOptionDefault.background = ColorHelper.getDrawable(context, originalBorder)
                llOptionDarker.background = ColorHelper.getDrawable(context, R.drawable.clear_img)
            }
            TOPIC.Darker -> {
                llOptionDefault.background = ColorHelper.getDrawable(context, R.drawable.clear_img)
                llOptionDarker.background = ColorHelper.getDrawable(context, originalBorder)
            }
        }
    }


    /**
     * Styles the title and the Cancel button from the saved topic only, and option clicks do not
     * re-run it, so these stay fixed while the dialog is open.
     */
    fun applyTitleStyle() {
        val topic = TopicStyleHelper.loadTopicStyle(activity)

        when(topic) {
            TOPIC.Default -> {
                tvTitle.setTextColor(activity.resources.getColor(R.color.style_default_calendar_red_light_0))
                tvCancel.setBackgroundResource(R.drawable.dialog_3_0_switch_topic_left_button_default)
            }
            TOPIC.Darker -> {
                tvTitle.setTextColor(activity.resources.getColor(R.color.style_darker_calendar_blue_dark_0))
                tvCancel.setBackgroundResource(R.drawable.dialog_3_0_switch_topic_left_button_darker)
            }
        }
    }

    /**
     * Called only from OK, with the last option tapped, or with the saved topic if no option was
     * tapped.
     */
    interface OnResultListener {
        fun onResult(changed: Boolean, topic: TOPIC)
    }
}
