/*
 * Restyles the platform number picker. Both constructors swap NumberPicker's private
 * mSelectionDivider drawable, through reflection, for a flat colour. Each addView overload hands
 * the added child to styleEditText, which gives any EditText red text at a smaller size.
 */
package money.com.piggybank.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

import money.com.piggybank.R;

public class NumberPicker_SaveMoney extends NumberPicker {
    public NumberPicker_SaveMoney(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDividerColor(this);
    }

    public NumberPicker_SaveMoney(Context context) {
        super(context);
        applyDividerColor(this);
    }

    /**
     * Only fields declared directly on NumberPicker are checked. A missing field leaves the
     * divider unchanged, and IllegalAccessException is printed, not rethrown.
     */
    public final void applyDividerColor(NumberPicker picker) {
        Field[] pickerFields = android.widget.NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(getResources().getColor(R.color.colorMainBackground)));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleEditText(child);
    }

    /**
     * Only EditText children change; the float setTextSize uses scaled pixels, so size 25 grows
     * with the system font setting.
     */
    public final void styleEditText(View field) {

        if (field instanceof EditText) {
            ((EditText) field).setTextColor(getResources().getColor(R.color.piggy_red));
            ((EditText) field).setTextSize(25);
        }
    }
}
