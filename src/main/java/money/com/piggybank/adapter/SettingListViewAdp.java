/*
 * Builds settings rows from two parallel arrays: titles gives the text and cellTypes the kind,
 * which picks the leading icon. Four kinds hide the trailing action icon and show a Switch
 * instead. Each of these switches reads a stored preference through PrefsHelper with the
 * inflater's context and writes back through a private handler when toggled. Every bind first
 * returns the row to its plain state, so a recycled view never keeps the switch or listener of the
 * row it showed before.
 */
package money.com.piggybank.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import money.com.piggybank.R;

import app.support.PrefsHelper;

public class SettingListViewAdp extends BaseAdapter {

    /**
     * Row kinds. Each selects the leading icon, and VIBRATE, VOICE, SKIP_TUTOURIAL and
     * SKIP_SAVE_DEEPLINK also turn the row into a preference switch.
     */
    public enum cellType {
        NOTIFI, GROUP, VIPCODE,
        INVOKE_AUTOSTART, CROWN, LIKE,
        PEN, INFO,
        VOICE, VIBRATE, PRIVACY,
        LOGOUT,
        SKIP_TUTOURIAL, SKIP_SAVE_DEEPLINK

    }

    public static final String TAG = SettingListViewAdp.class.getSimpleName();

    public LayoutInflater inflater;

    // cell define
    public String[]          titles   = null;
    /**
     * Parallel to titles. getCount uses titles.length, so cellTypes needs at least that many
     * entries.
     */
    public cellType[]        cellTypes = null;

    public SettingListViewAdp(String[] titles, cellType[] cellTypes, LayoutInflater inflater) {
        this.titles = titles;
        this.cellTypes = cellTypes;
        this.inflater = inflater;
    }

    /**
     * Returns the kind bound to pos and throws ArrayIndexOutOfBoundsException past the array's
     * end.
     */
    public cellType getCellType(int pos) {
        return cellTypes[pos];
    }

    public String[] getTitles() {
        return titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class SettingCellHolder {
        public RelativeLayout rootLayout;
        public ImageView      icon;
        public TextView       titleText;

        public ImageView      actionIcon;

        public Switch         toggle;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View retView = convertView;
        SettingCellHolder holder;

        if (retView == null) {
            holder = new SettingCellHolder();

            retView = inflater.inflate(R.layout.lv_cell_personal, null);
            holder.rootLayout = retView.findViewById(R.id.rl_cell_nPerson);
            holder.icon = retView.findViewById(R.id.img_cell_nPerson_item);
            holder.titleText = retView.findViewById(R.id.txt_cell_nPerson_content);
            holder.actionIcon = retView.findViewById(R.id.img_cell_nPerson_action);
            holder.toggle = retView.findViewById(R.id.sw_cell);

            retView.setTag(holder);
        } else {
            holder = (SettingCellHolder) retView.getTag();
        }

        holder.titleText.setText(titles[position]);

        // Clear what a recycled switch row may have left before this row is bound.
        holder.toggle.setOnCheckedChangeListener(null);
        // Every row starts as a plain row with the action icon visible. Only the switch cases
        // below change that, so the other kinds need no reset of their own.
        holder.toggle.setVisibility(View.GONE);
        holder.actionIcon.setVisibility(View.VISIBLE);

        switch (cellTypes[position]) {
            case NOTIFI:
                holder.icon.setImageResource(R.drawable.alarm_ff5151);
                break;

            case VIPCODE:
                holder.icon.setImageResource(R.drawable.vip_ff5151);
                break;

            case GROUP:
                holder.icon.setImageResource(R.drawable.friend_ff5151);
                break;

            case INVOKE_AUTOSTART:
                holder.icon.setImageResource(R.drawable.mobile_ff5151);
                break;

            case CROWN:
                holder.icon.setImageResource(R.drawable.flag_ff5151);
                break;

            case LIKE:
                holder.icon.setImageResource(R.drawable.like_ff5151);
                break;

            case PEN:
                holder.icon.setImageResource(R.drawable.pen_ff5151);
                break;

            case INFO:
                holder.icon.setImageResource(R.drawable.info_ff5151);
                break;

            case VIBRATE:
                holder.icon.setImageResource(R.drawable.vibrattion_ff5151);

                holder.actionIcon.setVisibility(View.GONE);
                holder.toggle.setVisibility(View.VISIBLE);

                // Preferences are read through the inflater's context. A missing is_vibrator value
                // counts as on.
                boolean ps = PrefsHelper.getBoolean(inflater.getContext(), "is_vibrator", true);
                new StringBuilder().append("getView: pv: ").append(ps);
                // setChecked runs while the listener is still null from the reset above, so
                // restoring the stored value does not write it back. The listener attached next
                // reacts only to later toggles.
                holder.toggle.setChecked(ps); // set pref value
                holder.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onVibrateChanged(buttonView, isChecked));
                break;

            case VOICE:
                holder.icon.setImageResource(R.drawable.speaker_ff5151);

                holder.actionIcon.setVisibility(View.GONE);
                holder.toggle.setVisibility(View.VISIBLE);

                // Follows the same pattern as VIBRATE, with is_sound also counting as on when
                // nothing is stored.
                boolean ps2 = PrefsHelper.getBoolean(inflater.getContext(), "is_sound", true);
                new StringBuilder().append("getView: ps: ").append(ps2);
                holder.toggle.setChecked(ps2); // set pref value
                holder.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onSoundChanged(buttonView, isChecked));
                break;

            case PRIVACY:
                holder.icon.setImageResource(R.drawable.privacy_lock);
                break;

            case LOGOUT:
                holder.icon.setImageResource(R.drawable.logout_ff5151);
                break;

            case SKIP_TUTOURIAL: // 跳過教學
                holder.icon.setImageResource(R.drawable.teach_skip_ff5151);

                holder.actionIcon.setVisibility(View.GONE);
                holder.toggle.setVisibility(View.VISIBLE);

                // This setting is stored as a string. Only the exact value "skip" turns the switch
                // on; any other value or a missing key leaves it off.
                boolean ps3 = PrefsHelper.getString(inflater.getContext(), "skip_teach_save2", "").equals("skip");
                new StringBuilder().append("getView: ps2: ").append(ps3);
                holder.toggle.setChecked(ps3); // set pref value
                holder.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onSkipTeachChanged(buttonView, isChecked));
                break;

            case SKIP_SAVE_DEEPLINK: // 跳過儲存deeplink
                holder.icon.setImageResource(R.drawable.skip_jump);

                holder.actionIcon.setVisibility(View.GONE);
                holder.toggle.setVisibility(View.VISIBLE);

                // Unlike the other switches, skip_deep_link counts as off when nothing is stored.
                boolean ps4 = PrefsHelper.getBoolean(inflater.getContext(), "skip_deep_link", false);
                new StringBuilder().append("getView: ps3: ").append(ps4);
                holder.toggle.setChecked(ps4); // set pref value
                holder.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onSkipDeepLinkChanged(buttonView, isChecked));
                break;

            default:
                new StringBuilder().append("getView: #-ERROR: option not founds, option: ").append(cellTypes[position]);
                break;
        }


        return retView;
    }


    /**
     * Writes the new switch state under is_sound, the key the VOICE case reads, so a row bound
     * again shows the same state.
     */
    private void onSoundChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsHelper.putBoolean(inflater.getContext(), "is_sound", isChecked);
        boolean saved = PrefsHelper.getBoolean(inflater.getContext(), "is_sound", isChecked);
        new StringBuilder().append("onCheckedChanged: pref sound: ").append(saved);
    }

    /**
     * Stores the vibrate switch state under is_vibrator, the key the VIBRATE case in getView
     * reads.
     */
    private void onVibrateChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsHelper.putBoolean(inflater.getContext(), "is_vibrator", isChecked);
        boolean saved = PrefsHelper.getBoolean(inflater.getContext(), "is_vibrator", isChecked);
        new StringBuilder().append("onCheckedChanged: pref vib: ").append(saved);
    }


    /**
     * Writes the string that getView tests for: checked stores "skip", and unchecked stores an
     * empty string, which getView reads as off.
     */
    private void onSkipTeachChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            PrefsHelper.putString(inflater.getContext(), "skip_teach_save2", "skip");
        else
            PrefsHelper.putString(inflater.getContext(), "skip_teach_save2", "");

        boolean saved = PrefsHelper.getString(inflater.getContext(), "skip_teach_save2", "").equals("skip");
        new StringBuilder().append("onCheckedChanged: pref SKIP_TEACH_SAVE: ").append(saved);
    }


    /**
     * Stores the switch state under skip_deep_link, the key the SKIP_SAVE_DEEPLINK case reads.
     */
    private void onSkipDeepLinkChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsHelper.putBoolean(inflater.getContext(), "skip_deep_link", isChecked);
        boolean saved = PrefsHelper.getBoolean(inflater.getContext(), "skip_deep_link", isChecked);
        new StringBuilder().append("onCheckedChanged: pref SKIP_SAVE_DEEPLINK: ").append(saved);
    }
}
