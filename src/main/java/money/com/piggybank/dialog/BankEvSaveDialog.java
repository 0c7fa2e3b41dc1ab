/*
 * Shows a dialog that cannot be cancelled, where the user picks an amount from 100 to 3,000 in
 * steps of 100. The constructor inflates the layout, finds the views, sets up the picker from the
 * initial value, wires the enter button and then shows itself, so creating an instance displays
 * it. Picker index i stands for (i + 1) * 100. On enter, that amount goes into a Bundle under
 * "key_evsave" and is passed to DialogCallback.onPositive.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import money.com.piggybank.R;
import money.com.piggybank.view.NumberPicker_EvSave;

import app.support.SupportUtils;

import callback.DialogCallback;

public class BankEvSaveDialog extends AlertDialog {

    public static final String TAG = BankEvSaveDialog.class.getSimpleName();
    /**
     * The step sets both the picker labels and the value returned, so the labels and the result
     * always agree.
     */
    public final int valueStep = 100;
    public View view;
    public ConstraintLayout dialogLayout;
    public LinearLayout evSaveLayout;
    public LinearLayout enterButton;
    public TextView titleText;
    public TextView enterText;
    public TextView noteText;
    public TextView noteText2;
    public NumberPicker_EvSave valuePicker;
    public int initialValue;
    /**
     * Stays 0 until the enter button is pressed.
     */
    public int selectedValue = 0;
    public DialogCallback listener;
    public Activity activity;

    public BankEvSaveDialog(Activity activity, int value, DialogCallback callback) {
        super(activity);
        this.activity = activity;
        this.listener = callback;
        this.initialValue = value;
        this.selectedValue = 0;
        view = activity.getLayoutInflater().inflate(R.layout.dialog_bank_edit_evsave, null);
        setView(view);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));//去除圓角背景
        setCancelable(false);
        // findViews must run before setupPicker and bindListeners, because both use the view
        // fields it assigns. show comes last, once everything is configured.
        findViews();
        setupPicker();
        bindListeners();
        show();
    }

    public final void bindListeners() {
        enterButton.setOnClickListener(this::onEnterClicked);
    }

    private void onEnterClicked(View view) {
        // Returns early when SupportUtils reports a double click, so a fast second tap does not
        // call the listener again.
        if (SupportUtils.isDoubleClick()) return;
        dismiss();
        int value = valuePicker.getValue();
        Bundle bundle = new Bundle();
        // For example, index 4 gives (4 + 1) * 100 = 500.
        selectedValue = (value + 1) * valueStep;
        bundle.putInt("key_evsave", selectedValue);
        listener.onPositive("OK", -1, bundle);
    }

    public final void setupPicker() {
        fillDisplayedValues();
        valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // A maximum index of 29 limits the choices to 30 entries, 100 to 3,000. Only the first 30
        // of the 1000 labels can appear.
        valuePicker.setMaxValue(29);
        valuePicker.setMinValue(0);
        // Integer division drops any remainder. For example, 1550 gives 15, then index 14, which
        // shows "1,500". Any initial value below 200, including 0, gives index 0, which shows 100.
        int value = initialValue / valueStep;
        int index = Math.max(value - 1, 0);
        valuePicker.setValue(index);
        // The literal bounds "100" and "3,000" match the picker's 0 to 29 range and must change
        // together with it.
        noteText.setText(String.format(activity.getResources().getString(R.string.txt_msg_iLeo_saveDialog1), "100", "3,000"));
        noteText2.setText(String.format(activity.getResources().getString(R.string.txt_msg_iLeo_saveDialog2), valueStep));
    }

    public void fillDisplayedValues() {
        String[] valueSet1 = new String[1000];
        for (int i = 0; i < valueSet1.length; i++) {
            // For example, i = 9 gives 1000, the first value over 999, so it is shown with commas
            // as "1,000". Smaller values are shown as plain digits.
            int val = (i + 1) * valueStep;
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
        // Shows only while the activity is alive and the dialog is not already on screen, so a
        // second call does nothing.
        if (activity != null && !activity.isFinishing()) {
            if (isShowing()) return;
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // When the activity is finishing, this does nothing at all, not even for a dialog that is
        // showing.
        if (activity != null && !activity.isFinishing()) {
            if (!isShowing()) return;
            super.dismiss();
        }
    }

    public final void findViews() {
        dialogLayout = view.findViewById(R.id.ll_dlg);
        evSaveLayout = view.findViewById(R.id.ll_evsave);
        enterButton = view.findViewById(R.id.ll_enter);
        titleText = view.findViewById(R.id.txt_title);
        enterText = view.findViewById(R.id.txt_enter);
        valuePicker = view.findViewById(R.id.cnp_save);
        noteText = view.findViewById(R.id.tv_note);
        noteText2 = view.findViewById(R.id.tv_note2);
    }
}
