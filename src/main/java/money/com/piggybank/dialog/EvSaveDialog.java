/*
 * Shows a cancelable dialog where the user picks an amount from 10 to 10,000 in steps of 10. The
 * constructor inflates the layout, finds the views, applies the theme colors, sets up the picker
 * from the initial value, wires enter and shows itself. Picker index i stands for (i + 1) * 10. On
 * enter, that amount goes into a Bundle under "key_evsave" and is passed to
 * DialogCallback.onPositive.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import money.com.piggybank.R;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;
import money.com.piggybank.view.NumberPicker_EvSave;

import app.support.SupportUtils;

import callback.DialogCallback;

public class EvSaveDialog extends AlertDialog {

    public static final String TAG = EvSaveDialog.class.getSimpleName();
    /**
     * The step sets both the picker labels and the value returned.
     */
    public final int valueStep = 10;
    public View view;
    public LinearLayout dialogLayout;
    public LinearLayout evSaveLayout;
    public LinearLayout enterButton;
    public TextView titleText;
    public TextView enterText;
    public NumberPicker_EvSave valuePicker;
    public int initialValue;
    /**
     * Stays 0 until the enter button is pressed.
     */
    public int selectedValue = 0;
    public DialogCallback listener;
    public Activity activity;

    public EvSaveDialog(Activity activity, int value, DialogCallback callback) {
        super(activity);

        this.activity = activity;
        this.listener = callback;
        this.initialValue = value;
        this.selectedValue = 0;
        view = activity.getLayoutInflater().inflate(R.layout.dialog_edit_evsave, null);
        setView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));//去除圓角背景
        // Because the dialog is cancelable, closing it with back never calls the listener, so the
        // caller gets no value.
        setCancelable(true);
        // findViews also applies the theme, and it must run before setupPicker and bindListeners,
        // which use its fields.
        findViews();
        setupPicker();
        bindListeners();
        show();
    }

    public final void bindListeners() {
        enterButton.setOnClickListener(this::onEnterClicked);
    }

    private void onEnterClicked(View view) {
        // Returns early when SupportUtils reports a double click, so the listener is called only
        // once per real tap.
        if (SupportUtils.isDoubleClick()) return;
        dismiss();
        int value = valuePicker.getValue();
        Bundle bundle = new Bundle();
        // For example, index 99 gives (99 + 1) * 10 = 1000.
        selectedValue = (value + 1) * valueStep;
        bundle.putInt("key_evsave", selectedValue);
        listener.onPositive("OK", -1, bundle);
    }

    public final void setupPicker() {
        fillDisplayedValues();
        valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // A maximum index of 999 gives 1000 entries, which matches the 1000 labels from
        // fillDisplayedValues and covers 10 to 10,000.
        valuePicker.setMaxValue(999);
        valuePicker.setMinValue(0);
        // For example, 250 gives 25, then index 24, which shows "250". Values below 20, including
        // 0, give index 0, which shows 10. A remainder is dropped, so 255 also lands on "250".
        int value = initialValue / valueStep;
        int index = Math.max(value - 1, 0);
        valuePicker.setValue(index);
    }

    public void fillDisplayedValues() {
        String[] valueSet1 = new String[1000];
        for (int i = 0; i < valueSet1.length; i++) {
            int val = (i + 1) * valueStep;
            // This starts at i = 99, where the value 1000 is shown with commas.
            if (val > 999) {
                valueSet1[i] = SupportUtils.formatWithCommas(val);
            } else {
                valueSet1[i] = "" + val;
            }
        }
        valuePicker.setDisplayedValues(valueSet1);
    }

    @Override
    public void show() {
        // Shows only while the activity is alive and the dialog is not already on screen.
        if (activity != null && !activity.isFinishing()) {
            if (isShowing()) return;
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // When the activity is finishing, this does nothing.
        if (activity != null && !activity.isFinishing()) {
            if (!isShowing()) return;
            super.dismiss();
        }
    }

    public final void findViews() {
        dialogLayout = (LinearLayout) view.findViewById(R.id.ll_dlg);
        evSaveLayout = (LinearLayout) view.findViewById(R.id.ll_evsave);
        enterButton = (LinearLayout) view.findViewById(R.id.ll_enter);
        titleText = (TextView) view.findViewById(R.id.txt_title);
        enterText = (TextView) view.findViewById(R.id.txt_enter);
        valuePicker = (NumberPicker_EvSave) view.findViewById(R.id.cnp_save);

        // Runs after the lookups, because it colors titleText and styles enterButton.
        applyTopicStyle();
    }

    public final void applyTopicStyle() {
        TopicStyleHelper.TOPIC topic = TopicStyleHelper.loadTopicStyle(activity);
        // Only Default and Darker are handled. Any other topic keeps the colors from the layout.
        switch (topic) {
            case Default:
                titleText.setTextColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                enterButton.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                titleText.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                enterButton.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }
    }
}
