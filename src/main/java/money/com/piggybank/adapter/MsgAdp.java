/*
 * Backs a message list in which each row shows an envelope icon for its read state. Row count and
 * getItem come from messages. cellTypes, read at the same position, picks the icon, so it needs at
 * least messages.size() entries. getView sets the same fixed title and content text on every row.
 * Each inflated view keeps a MsgCellHolder in its tag for reuse.
 */
package money.com.piggybank.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import money.com.piggybank.R;

public class MsgAdp extends BaseAdapter {

    /**
     * Read state of a row: MSG_CLOSE shows the unread envelope and MSG_OPEN shows the read one.
     */
    public enum cellType {
        MSG_OPEN, MSG_CLOSE
    }

    public static final String TAG = MsgAdp.class.getSimpleName();
    public ArrayList<String>   messages;

    public ArrayList<cellType> cellTypes;

    public LayoutInflater inflater;


    public MsgAdp(ArrayList<String> messages, ArrayList<cellType> cellTypes, LayoutInflater inflater) {
        this.messages = messages;
        this.cellTypes = cellTypes;
        this.inflater = inflater;
    }


    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public static class MsgCellHolder {
        public RelativeLayout rootLayout;
        public TextView titleText;
        public TextView contentText;
        public ImageView actionIcon; // envelope
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        MsgCellHolder holder;

        // Only a newly inflated view needs its child lookups, because a recycled convertView
        // already carries its holder in the tag.
        if (retView == null) {
            holder = new MsgCellHolder();

            retView = inflater.inflate(R.layout.lv_cell_msg, null);
            holder.rootLayout = retView.findViewById(R.id.rl_cell);
            holder.titleText = retView.findViewById(R.id.tv_cell_title);
            holder.contentText = retView.findViewById(R.id.tv_cell_content);
            holder.actionIcon = retView.findViewById(R.id.iv_cell_action);

            retView.setTag(holder);
        } else {
            holder = (MsgCellHolder) retView.getTag();
        }


        holder.titleText.setText("demo msg");
        holder.contentText.setText("demo msg content");

        // Both values set an image, so a recycled row never keeps the previous row's envelope.
        switch (cellTypes.get(position)) {

            case MSG_CLOSE:
                holder.actionIcon.setImageResource(R.drawable.envelop_unread);
                break;

            case MSG_OPEN:
                holder.actionIcon.setImageResource(R.drawable.envelope_have_read);
                break;

            default:
                break;
        }

        return retView;
    }
}
