package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import money.com.piggybank.R;
import money.com.piggybank.model.ApiGridItem;

/**
 * Icon grid of the personal page (activities, community, promoted apps): icon from a resource or
 * a bitmap, the title below, and the hint dot on selected items.
 */
public class GridAdapter extends BaseAdapter {
    private final ArrayList<ApiGridItem> items;
    private final LayoutInflater inflater;

    public GridAdapter(ArrayList<ApiGridItem> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.gv_cell_person, parent, false);
        }
        ImageView icon = view.findViewById(R.id.iv_cell);
        ImageView hint = view.findViewById(R.id.iv_hint);
        TextView title = view.findViewById(R.id.tv_cell);

        ApiGridItem item = items.get(position);
        title.setText(item.title);
        if (item.iconMode == ApiGridItem.IconMode.BITMAP) {
            icon.setImageBitmap(item.bitmap);
        } else {
            icon.setImageResource(item.resourceId);
        }
        hint.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        return view;
    }
}
