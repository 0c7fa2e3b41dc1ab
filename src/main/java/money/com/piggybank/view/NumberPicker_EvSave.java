/*
 * Restyles the platform number picker through two hooks. The constructors replace NumberPicker's
 * private mSelectionDivider field, by reflection, with a solid colour drawable. Every addView
 * overload passes the new child to styleEditText, which recolours and enlarges any EditText.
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

public class NumberPicker_EvSave extends NumberPicker {
    public NumberPicker_EvSave(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDividerColor(this);
    }

    public NumberPicker_EvSave(Context context) {
        super(context);
        applyDividerColor(this);
    }

    /**
     * Searches only the fields declared on NumberPicker itself. If no field has that name, the
     * loop ends with no change, and an access failure is printed rather than thrown.
     */
    public final void applyDividerColor(NumberPicker picker) {
        Field[] pickerFields = android.widget.NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(getResources().getColor(R.color.piggy_red_light_4)));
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
     * Children other than EditText are left alone; setTextSize(float) takes scaled pixels, so size
     * 35 follows the user's font scale.
     */
    public final void styleEditText(View field) {

        if (field instanceof EditText) {
            ((EditText) field).setTextColor(getResources().getColor(R.color.piggy_red));
            ((EditText) field).setTextSize(35);
        }
    }
}
