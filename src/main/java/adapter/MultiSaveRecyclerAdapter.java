/*
 * RecyclerView counterpart of the multi-save list. Each plan row holds an amount changed in steps
 * of 100 under a 3000 cap, plus a save button. The constructor builds savingData and overs aligned
 * by index with plans, and onBindViewHolder wires each row to its entries. The save button opens a
 * confirm dialog. On confirmation, onSaveConfirmed stores and uploads a record only if none exists
 * yet, onUploadResult handles the upload outcome, and every confirmation is logged against the
 * plan's period target.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import callback.AmountChangeCallback;
import app.log.SavingRepository;
import money.com.piggybank.R;
import money.com.piggybank.dialog.DialogHelper;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.BankActionHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.upload_db.UploadDBMethod;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.model.ObjSaveMoneyWithOver;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import app.support.SupportUtils;

public class MultiSaveRecyclerAdapter
        extends RecyclerView.Adapter {
    public static final String TAG = "@@-" + MultiSaveListAdapter.class.getSimpleName();

    public Activity activity;
    public ArrayList<TablePlan> plans;
    public ArrayList<TableSavingData> savingData;
    public ArrayList<ObjSaveMoneyWithOver> overs;
    public AmountChangeCallback callback;

    public MultiSaveRecyclerAdapter(Activity activity, ArrayList<TablePlan> plans, AmountChangeCallback callback) {
        this.activity = activity;
        this.plans = plans;
        this.callback = callback;
        this.overs = new ArrayList<>();
        savingData = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        Calendar nowCal = Calendar.getInstance();
        DateHelper.clearTime(nowCal);

        for (int i = 0; i < plans.size(); i++) {
            // Every plan gets one entry in savingData and overs; a plan with no saving today gets a placeholder.
            TableSavingData thisSaving = SavingRepository.getSavingData(activity, Calendar.getInstance(), this.plans.get(i).getServerId());
            // If not store saving data, create a virtual TableSavingData table object.
            if (thisSaving == null) {
                // 多筆存錢模式，預設的存入金額依然使用每期進度金額當作預設值
                // 存入確認後才儲存至資料庫
                final int everySave = this.plans.get(i).getEverySave();
                // Placeholder built from the plan's ids and today's cleared date; it exists only
                // in this list.
                this.savingData.add(new TableSavingData(1, this.plans.get(i).getID(), 0, 0, nowCal.getTimeInMillis(), cal.getTimeInMillis(), false, this.plans.get(i).getServerId()));
                // May exceed the stock amount later.
                this.overs.add(new ObjSaveMoneyWithOver(everySave, everySave, 0, plans.get(i).getSaveGoal() - plans.get(i).getNowSaving() - everySave));
            } else {
                // What remains of the period target after today's saving, never below 0, as in
                // MultiSaveListAdapter, so the rows add up to the dialog's total.
                final int everySave = Math.max(0, this.plans.get(i).getEverySave() - thisSaving.getThisSave());
                // With an every-save of 500 and 600 already saved, the default is 0, not -100.
                this.savingData.add(thisSaving);
                // The fourth argument is the goal left after the default: goal 5000, saved 1000
                // and default 300 give 3700.
                this.overs.add(new ObjSaveMoneyWithOver(everySave, everySave, 0, plans.get(i).getSaveGoal() - plans.get(i).getNowSaving() - everySave));
            }
        }
    }

    /**
     * Hands the plan and the stored record to the bank action helper once the upload has
     * succeeded.
     */
    private void notifySaved(TablePlan plan, TableSavingData data) {
        BankActionHelper.confirmSavingToPlan(activity, plan, data);
    }

    private void showSaveFailed() {
        Toast.makeText(activity, "存入失敗，可能是網路連線或資料異常。", Toast.LENGTH_SHORT).show();
    }

    /**
     * On success, the id returned by the upload is kept in extra_0 before confirming. Both
     * outcomes go through runOnUiThread, so the toast or the confirmation runs on the UI thread
     * whatever thread delivered the callback.
     */
    private void onUploadResult(TableSavingData data, TablePlan plan, boolean success, String id) {
        if (success) {
            data.setExtra_0(id);
            activity.runOnUiThread(() -> notifySaved(plan, data));
        } else {
            activity.runOnUiThread(this::showSaveFailed);
        }
    }

    /**
     * Runs after the dialog closes and does nothing when ok is false. nowSaved is the amount
     * captured when the dialog opened.
     */
    private void onSaveConfirmed(TablePlan plan, int nowSaved, boolean ok) {
        if (ok) {
            final Calendar cal = Calendar.getInstance();
            final Calendar dateCal = DateHelper.clearTime(Calendar.getInstance());

            final Calendar nowCal = Calendar.getInstance();
            DateHelper.clearTime(nowCal);

            // Re-reads the record for today's cleared date. If one already exists, nothing is
            // stored or uploaded, and only the analytics below run.
            TableSavingData thisSaving = SavingRepository.getSavingData(activity, nowCal, plan.getServerId());

            if (thisSaving == null) {
                // New record carrying the confirmed amount and dated today, marked disabled before
                // upload.
                TableSavingData storedData = new TableSavingData(1, plan.getID(), nowSaved, 0, dateCal.getTimeInMillis(), cal.getTimeInMillis(), false, plan.getServerId());
                storedData.setDisable(true);

                // The plan is written to the local database and uploaded before the saving record
                // is uploaded.
                DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(activity), plan);
                UploadSyncManager.uploadPlan(activity, plan);

                // insert.
                UploadDBMethod.uploadSavingWithCallback(activity, storedData, (o, id) ->
                        onUploadResult(storedData, plan, o, id));
            }

            // Logs exactly one event by comparing the plan's current-period saving with its
            // every-save target: above, equal, or below. It reads the plan as passed in, whether
            // or not a record was just stored.
            if (plan.getThisTimesSaving() > plan.getEverySave()) {
                // Exceed Case
                AnalyticsHelper.logEvent(activity, "iLEO - 存錢-超額");
            } else if (plan.getThisTimesSaving() == plan.getEverySave()) {
                // 剛好存滿
                AnalyticsHelper.logEvent(activity, "iLEO - 存錢-存滿");
            } else if (plan.getThisTimesSaving() < plan.getEverySave()) {
                // 少於目標存入金額
                AnalyticsHelper.logEvent(activity, "iLEO - 存錢-不足");
            }
        }
    }

    /**
     * Captures the row's amount now, so presses of the plus and minus buttons while the dialog is
     * open do not change what is saved.
     */
    private void showSaveDialog(ObjSaveMoneyWithOver save, TablePlan plan, View view) {
        final int nowSaved = save.getCurrentSaved();

        DialogHelper.showTwoOptionDialog(activity, activity.getResources().getString(R.string.dlg_msg_iLeo_goBank_save), activity.getResources()
                .getString(R.string.msg_dialog_skip_save_deeplink), "取消", "確認", ok ->
                onSaveConfirmed(plan, nowSaved, ok));
    }

    @Override
    public int getItemCount() {
        // One row per plan; after the constructor, savingData and overs have the same size.
        return plans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MultiSaveViewHolder) {
            MultiSaveViewHolder viewHolder = (MultiSaveViewHolder) holder;
            TablePlan plan = plans.get(position);
            // With no saving entries, the row is hidden and left unbound.
            if (savingData.size() == 0) {
                holder.itemView.setVisibility(View.GONE);
                return;
            }

            final TableSavingData thisSaving = savingData.get(position);

            // The overs object the constructor made for this index, changed in place by the
            // buttons, so the amount survives rebinding.
            ObjSaveMoneyWithOver save = overs.get(position);
            final ObjSaveMoneyWithOver saveMoney = save;
            saveMoney.getEverySave();

            final int currentSaved = saveMoney.getCurrentSaved();
            final TablePlan currentPlan = plan;

            viewHolder.countText.setText(String.format(Locale.TAIWAN, "$%d", currentSaved));
            viewHolder.projImage.setImageResource(plan.getImgDrawableRes());
            viewHolder.projNameText.setText(SupportUtils.truncate(plan.getName(), 8));

            viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int MAX_STORED_NUM = 3000;
                    // Room under the 3000 cap: 3000 minus 1200 already recorded leaves 1800.
                    int LEFT_STORED_NUM = MAX_STORED_NUM - thisSaving.getThisSave();
                    final int before = saveMoney.getCurrentSaved();
                    // An amount at or over the room is first cut to it, and the delta sent covers
                    // both changes: 1850 becomes 1800, then 1700, and -150 is reported.
                    if (saveMoney.getCurrentSaved() >= LEFT_STORED_NUM) {
                        saveMoney.setCurrentSaved(LEFT_STORED_NUM);
                    }

                    // IS_MIN and EXCEPTION leave the amount unchanged and send nothing.
                    saveMoney.updateSaveState();
                    switch (saveMoney.getSaveState()) {
                        case IS_MIN:
                        case EXCEPTION:
                            break;
                        default:
                            saveMoney.setCurrentSaved(saveMoney.getCurrentSaved() - 100);
                            viewHolder.countText.setText(String.format(Locale.TAIWAN, "$%d", saveMoney.getCurrentSaved()));
                            callback.onAmountChanged(saveMoney.getCurrentSaved() - before);
                    }
                }
            });

            viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int MAX_STORED_NUM = 3000;
                    int LEFT_STORED_NUM = MAX_STORED_NUM - thisSaving.getThisSave();
                    // At or over the room, the amount is pinned to it, a limit toast is shown, and
                    // no delta is sent.
                    if (saveMoney.getCurrentSaved() >= LEFT_STORED_NUM) {
                        saveMoney.setCurrentSaved(LEFT_STORED_NUM);
                        Toast.makeText(activity, activity.getString(R.string.msg_save_limit_3000), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    saveMoney.updateSaveState();
                    switch (saveMoney.getSaveState()) {
                        case EXCEPTION:
                            break;
                        default:
                            // Adds one step of 100 unless the state is EXCEPTION, and reports
                            // +100.
                            saveMoney.setCurrentSaved(saveMoney.getCurrentSaved() + 100);
                            viewHolder.countText.setText(String.format(Locale.TAIWAN, "$%d", saveMoney.getCurrentSaved()));
                            callback.onAmountChanged(100);
                    }
                }
            });

            // Passes this row's overs entry and plan, so the dialog saves the amount shown.
            viewHolder.saveButton.setOnClickListener(v -> showSaveDialog(saveMoney, currentPlan, v));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent for its layout params but not attached; RecyclerView adds it
        // itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_dialog_multi_save, viewGroup, false);
        return new MultiSaveViewHolder(view);
    }


    /**
     * Looks up the row's views once, when the holder is created.
     */
    public class MultiSaveViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout row;
        public ImageView projImage;
        public ImageView minusButton;
        public ImageView plusButton;
        public TextView saveButton;

        public TextView projNameText;
        public TextView countText;


        public MultiSaveViewHolder(@NonNull View view) {
            super(view);
            row = (RelativeLayout) view.findViewById(R.id.rl_dialog_cell_multi_save);
            projImage = (ImageView) view.findViewById(R.id.img_dialog_cell_multi_save_proj);
            minusButton = (ImageView) view.findViewById(R.id.img_dialog_cell_multi_save_minus);
            plusButton = (ImageView) view.findViewById(R.id.img_dialog_cell_multi_save_plus);
            saveButton = (TextView) view.findViewById(R.id.tv_save);
            projNameText = (TextView) view.findViewById(R.id.txt_dialog_cell_multi_save_proj);
            countText = (TextView) view.findViewById(R.id.txt_dialog_cell_multi_save_count);
        }

    }

}
