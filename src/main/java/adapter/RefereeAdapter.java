/*
 * Backs a RecyclerView of UserProfile rows, each showing an avatar loaded by Glide with a
 * placeholder, the display name, a formatted creation time and the user's points with a leading
 * plus. Click and long-click listeners assigned to the adapter's public fields are copied into
 * each holder at bind time. The holder reports taps with its adapter position, and the last row
 * hides its bottom divider.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import callback.ItemClickListener;
import callback.ItemLongClickListener;
import money.com.piggybank.R;
import money.com.piggybank.helper.TimestampFormatHelper;
import money.com.piggybank.model.UserProfile;
import money.com.piggybank.view.AvatarView;
import app.support.SupportUtils;

public class RefereeAdapter extends RecyclerView.Adapter<RefereeAdapter.RefereeViewHolder> {

    public Context context;
    public List<UserProfile> items;
    public ItemClickListener onItemClickListener;
    public ItemLongClickListener onItemLongClickListener;

    public RefereeAdapter(Context context, List<UserProfile> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RefereeViewHolder holder, int position) {
        Glide.with(context)
                .load(SupportUtils.toAbsoluteUrl(items.get(position).getPictureUrl()))
                .placeholder(R.drawable.icon_user_small)
                .into(holder.avatar);
        // createdAt is treated as seconds and scaled to milliseconds, e.g. 1,700,000,000 becomes
        // 1,700,000,000,000.
        long timestamp = items.get(position).getCreatedAt() * 1000L;
        holder.tvName.setText(items.get(position).getDisplayName());
        holder.tvDate.setText(TimestampFormatHelper.formatTimestamp(timestamp, "yyyy-MM-dd HH:mm"));
        holder.tvPoint.setText(String.format("+%s", items.get(position).getPointUser()));

        // Reassigned on every bind, so a listener set on the adapter later reaches a row the next
        // time it binds; null leaves taps unhandled.
        holder.setItemClickListener(onItemClickListener);
        holder.setItemLongClickListener(onItemLongClickListener);

        // The last row has no bottom divider
        if (position == getItemCount() - 1) {
            RefereeViewHolder.hideDivider(holder);
        } else {
            // Shown again because a recycled holder may have been the last row before.
            holder.dividerBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RefereeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_referee, parent, false);

        RefereeViewHolder mViewHolder = new RefereeViewHolder(view);

        // The text and avatar views are looked up here; the divider is found in the holder's
        // constructor.
        mViewHolder.avatar = view.findViewById(R.id.iv_icon);
        mViewHolder.tvName = view.findViewById(R.id.tv_name);
        mViewHolder.tvDate = view.findViewById(R.id.tv_date);
        mViewHolder.tvPoint = view.findViewById(R.id.tv_point);

        return mViewHolder;
    }

    public static class RefereeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public View dividerBottom;
        public AvatarView avatar;
        public TextView tvName, tvDate, tvPoint;

        public ItemClickListener itemClickListener;
        public ItemLongClickListener itemLongClickListener;

        public RefereeViewHolder(View itemView) {
            super(itemView);
            dividerBottom = itemView.findViewById(R.id.divider_bottom);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public static void hideDivider(final RefereeViewHolder holder) {
            holder.hideDividerView();
        }

        public final void hideDividerView() {
            // INVISIBLE keeps the divider's space, so the last row keeps the same height as the
            // others.
            dividerBottom.setVisibility(View.INVISIBLE);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
            this.itemLongClickListener = itemLongClickListener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed or rebound.
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener's return value decides whether the long press is consumed; with no
            // listener, false lets normal handling go on.
            if (itemLongClickListener != null)
                return itemLongClickListener.onItemLongClick(v, getAdapterPosition());
            return false;
        }
    }
}
