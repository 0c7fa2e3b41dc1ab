package topicstyle;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import money.com.piggybank.R;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

/**
 * Styles dialog texts for the chosen topic: titles get the topic's title colour, action buttons
 * the topic's filled button background. A null topic leaves the view as the layout made it.
 */
public class TextStyler {

    public static void applyTitleStyle(TextView view, TopicStyleHelper.TOPIC topic) {
        if (view == null || topic == null) return;
        int color;
        switch (topic) {
            case Darker:
                color = R.color.style_darker_calendar_blue_dark_0;
                break;
            case Default:
            default:
                color = R.color.style_default_calendar_red_light_0;
                break;
        }
        view.setTextColor(ContextCompat.getColor(view.getContext(), color));
    }

    public static void applyActionStyle(TextView view, TopicStyleHelper.TOPIC topic) {
        if (view == null || topic == null) return;
        switch (topic) {
            case Darker:
                view.setBackgroundResource(R.drawable.dialog_right_btn_fill_darker);
                break;
            case Default:
            default:
                view.setBackgroundResource(R.drawable.dialog_right_btn_fill_default);
                break;
        }
    }
}
