/*
 * Backs a multi-save list where each plan row shows an amount that the user adjusts in steps of 10
 * or drops from the batch. The constructor builds savingData and overs in step with plans, one
 * entry per plan at the same index. getView and the click handlers index all three lists by row
 * position. Every change in amount goes to the AmountChangeCallback as a delta, and a removed row
 * reports minus its amount, so the caller can keep a running total.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import callback.AmountChangeCallback;
import app.log.SavingRepository;
import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.model.ObjSaveMoneyWithOver;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import app.support.SupportUtils;

public class MultiSaveListAdapter extends BaseAdapter {
    public static final String TAG = "@@-" + MultiSaveListAdapter.class.getSimpleName();

    public Activity activity;
    public ArrayList<TablePlan> plans;
    /**
     * Index-aligned with plans: the record found for each plan, or a placeholder when none was
     * found.
     */
    public ArrayList<TableSavingData> savingData;
    /**
     * Index-aligned with plans: the adjustable amount for each row, which getView reads and the
     * buttons change in place.
     */
    public ArrayList<ObjSaveMoneyWithOver> overs;

    public LayoutInflater inflater;
    public AmountChangeCallback callback;

    public MultiSaveListAdapter(Activity activity, ArrayList<TablePlan> books, LayoutInflater inflater, AmountChangeCallback callback) {
        this.activity = activity;
        this.plans = books;
        this.inflater = inflater;
        this.callback = callback;

        this.savingData = new ArrayList<>();
        overs = new ArrayList<>();

        TableSavingData thisSaving;
        Calendar cal = Calendar.getInstance();
        Calendar nowCal = Calendar.getInstance();
        DateHelper.clearTime(nowCal);

        for (int i = 0; i < books.size(); i++) {
            // Looks up any saving already recorded for this plan, queried with the current time.
            thisSaving = SavingRepository.getSavingData(activity, Calendar.getInstance(), plans.get(i).getServerId());
            // If not store saving data, create a virtual TableSavingData table object.
            // Otherwise, load previous TableSavingData.
            int everySave;
            if (thisSaving == null) {
                // 多筆存錢模式，預設的存入金額依然使用每期進度金額當作預設值
                // 存入確認後才儲存至資料庫
                everySave = plans.get(i).getEverySave();
                // Placeholder built from the plan's id and server id, with zeroed amounts; it
                // exists only in this list.
                savingData.add(new TableSavingData(1, plans.get(i).getID(), 0, 0, nowCal.getTimeInMillis(), cal.getTimeInMillis(), false, plans.get(i).getServerId()));
                // May exceed the stock amount later.
            } else {
                // The default amount is what remains of the period target: an every-save of 500
                // with 200 already saved gives 300.
                everySave = plans.get(i).getEverySave() - thisSaving.getThisSave();
                savingData.add(thisSaving);
            }
            // Starts the row at that default amount. The last argument is the goal left after it:
            // goal 5000, saved 1000 and default 300 give 3700.
            this.overs.add(new ObjSaveMoneyWithOver(everySave, everySave, 0, plans.get(i).getSaveGoal() - plans.get(i).getNowSaving() - everySave));
        }
    }

    public ArrayList<ObjSaveMoneyWithOver> getOverList() {
        return overs;
    }

    public ArrayList<TablePlan> getPlans() {
        return plans;
    }

    public ArrayList<TableSavingData> getSavingData() {
        return savingData;
    }

    @Override
    public int getCount() {
        return getPlans().size();
    }

    @Override
    public Object getItem(int position) {
        return getPlans().get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MultiSaveListViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_cell_dialog_multi_save, null);
            holder = new MultiSaveListViewHolder();
            holder.row = (RelativeLayout) convertView.findViewById(R.id.rl_dialog_cell_multi_save);
            holder.projImage = (ImageView) convertView.findViewById(R.id.img_dialog_cell_multi_save_proj);
            holder.minusButton = (ImageView) convertView.findViewById(R.id.img_dialog_cell_multi_save_minus);
            holder.plusButton = (ImageView) convertView.findViewById(R.id.img_dialog_cell_multi_save_plus);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.img_dialog_cell_multi_save_delete);
            holder.projNameText = (TextView) convertView.findViewById(R.id.txt_dialog_cell_multi_save_proj);
            holder.countText = (TextView) convertView.findViewById(R.id.txt_dialog_cell_multi_save_count);

            convertView.setTag(holder);
        } else {
            holder = (MultiSaveListViewHolder) convertView.getTag();
        }
        // The view id is set to the position and read back as the index into all three lists; the
        // delete handler keeps that index.
        convertView.setId(position);
        final int id = convertView.getId();

        TablePlan pi = getPlans().get(convertView.getId());
        final TableSavingData thisSaving = getSavingData().get(convertView.getId());

        ObjSaveMoneyWithOver save = getOverList().get(convertView.getId());
        final ObjSaveMoneyWithOver saveMoney = save;

        holder.projImage.setImageResource(pi.getImgDrawableRes());
        holder.projNameText.setText(SupportUtils.truncate(pi.getName(), 8));
        saveMoney.getEverySave();
        int currentSaved = saveMoney.getCurrentSaved();
        holder.countText.setText(String.format(Locale.TAIWAN, "$%s", SupportUtils.formatWithCommas(currentSaved)));

        final MultiSaveListViewHolder viewHolder = holder;

        // Listeners are replaced on every bind, so a recycled row acts on the objects for its
        // current position.
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int MAX_STORED_NUM = 10000;
                // Room left under the 10000 cap after what is already recorded: 10000 minus 2500
                // gives 7500.
                int LEFT_STORED_NUM = MAX_STORED_NUM - thisSaving.getThisSave();
                final int before = saveMoney.getCurrentSaved();
                // An amount at or over the room is first cut to it, so the reported delta covers
                // both the cut and the step: 7530 becomes 7500, then 7490, and -40 is sent.
                if (saveMoney.getCurrentSaved() >= LEFT_STORED_NUM) {
                    saveMoney.setCurrentSaved(LEFT_STORED_NUM);
                }

                saveMoney.updateSaveState();
                // IS_MIN and EXCEPTION block the decrement; otherwise 10 is subtracted and the
                // change since before the cut is reported to the callback.
                switch (saveMoney.getSaveState()) {
                    case IS_MIN:
                    case EXCEPTION:
                        break;
                    default:
                        saveMoney.setCurrentSaved(saveMoney.getCurrentSaved() - 10);
                        viewHolder.countText.setText(String.format(Locale.TAIWAN, "$%d", saveMoney.getCurrentSaved()));
                        callback.onAmountChanged(saveMoney.getCurrentSaved() - before);
                }
            }
        });

        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int MAX_STORED_NUM = 10000;
                int LEFT_STORED_NUM = MAX_STORED_NUM - thisSaving.getThisSave();
                // At or over the room, the amount is pinned to it and a limit toast is shown; the
                // handler returns before any delta is sent.
                if (saveMoney.getCurrentSaved() >= LEFT_STORED_NUM) {
                    saveMoney.setCurrentSaved(LEFT_STORED_NUM);
                    Toast.makeText(activity, activity.getString(R.string.msg_save_limit_10000), Toast.LENGTH_SHORT).show();
                    return;
                }

                saveMoney.updateSaveState();
                switch (saveMoney.getSaveState()) {
                    case EXCEPTION:
                        break;
                    default:
                        // Adds one step of 10 unless the state is EXCEPTION, and reports +10.
                        saveMoney.setCurrentSaved(saveMoney.getCurrentSaved() + 10);
                        viewHolder.countText.setText(String.format(Locale.TAIWAN, "$%d", saveMoney.getCurrentSaved()));
                        callback.onAmountChanged(10);
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent(activity,"多筆存錢-刪除一筆");
                // Rows after the removed index move up one position and are rebound by
                // notifyDataSetChanged.
                overs.remove(id);
                plans.remove(id);
                // Keep the saving list aligned with the plan and amount lists.
                savingData.remove(id);
                notifyDataSetChanged();
                SupportUtils.showToastCentered(activity, activity.getString(R.string.msg_multi_save_skip));
                // Reports the removed amount as a negative delta: a row at 300 sends -300.
                callback.onDeleted(saveMoney.getCurrentSaved() * -1);
            }
        });

        return convertView;
    }

    /**
     * Holds the cell's views and is stored as the row's tag.
     */
    public static class MultiSaveListViewHolder {
        public RelativeLayout row;
        public ImageView projImage;
        public ImageView minusButton;
        public ImageView plusButton;
        public ImageView deleteButton;

        public TextView projNameText;
        public TextView countText;

    }


}
