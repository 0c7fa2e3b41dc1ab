package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import money.com.piggybank.model.RecordItem;
import money.com.piggybank.model.TablePlan;

/**
 * Record list of the bank plan detail page. The rows are the same as on the v3 detail page, so
 * drawing is left to app.adapter.PlanDetailAdapter; this class keeps the v2 page's names.
 */
public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<RecordItem> records;
    private final app.adapter.PlanDetailAdapter rows;

    public DetailAdapter(Activity activity, ArrayList<RecordItem> records, int iconRes, LayoutInflater inflater, TablePlan plan) {
        this.records = records;
        this.rows = new app.adapter.PlanDetailAdapter(activity, records, iconRes, inflater, plan);
    }

    public ArrayList<RecordItem> getRecords() {
        return records;
    }

    public void setPlan(TablePlan plan) {
        rows.setPlan(plan);
    }

    /** Takes effect on the next bind. */
    public void setImageResId(int iconRes) {
        rows.setIconRes(iconRes);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return rows.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        rows.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
