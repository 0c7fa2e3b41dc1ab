/*
 * Builds and shows the dialog for saving into several active plans at once. showMultiSaveDialog
 * loads today's active plans, splits them by bank type and sums what each still needs into a
 * running total. It then wires two adapters whose amount callbacks adjust that total on screen.
 * The total lives in one-element arrays shared by the anonymous callbacks and SaveClickListener,
 * which performs the save. The caller's SaveResultCallback gets onCancel when no plan qualifies or
 * the dialog is cancelled.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.PlanRepository;
import app.log.SavingRepository;

import java.util.ArrayList;
import java.util.Calendar;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.BankActionHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

import adapter.MultiSaveListAdapter;
import adapter.MultiSaveRecyclerAdapter;

import app.support.SupportUtils;

import callback.AmountChangeCallback;
import callback.SaveResultCallback;

/**
 * Dialogs for "多計畫存錢" (save multiple plans at once) customized UI.
 */
public class MultiSaveDialogs {

    /**
     * Cancel-listener target: logs the analytics event, then reports onCancel so the caller learns
     * nothing was saved.
     */
    public static void onSaveDialogCancel(Activity activity, SaveResultCallback callback, DialogInterface dialog) {
        AnalyticsHelper.logEvent(activity, "多筆存錢-點按原生back/背景離開");
        callback.onCancel();
    }

    /**
     * The early return below happens after the dialog is created but before any view is bound, so
     * in that case the dialog is never shown and only onCancel is reported.
     */
    public static void showMultiSaveDialog(final Activity activity, final SaveResultCallback callback) {

        AnalyticsHelper.logScreenView(activity, "-多計畫存錢");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_multi_save, null);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Back press cancels and reaches onSaveDialogCancel, while a touch outside does not close
        // the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        Calendar today = Calendar.getInstance();
        DateHelper.clearTime(today);
        ArrayList<TablePlan> activePlans = PlanRepository.getActivePlansOn(activity, today, true);
        ArrayList<TablePlan> firstTime = new ArrayList<>();
        ArrayList<TablePlan> notFirstTime = new ArrayList<>();

        // Plans whose bank type passes isFirstBankType go to firstTime; every other active plan goes
        // to notFirstTime.
        for (TablePlan plan : activePlans) {
            if (BankActionHelper.isFirstBankType(plan.getBankType())) {
                firstTime.add(plan);
                continue;
            }
            notFirstTime.add(plan);

        }

        // Keeps the notFirstTime plans that still accept money today: those with no saving record,
        // or whose recorded thisSave is below everySave. Example: everySave 100 with thisSave 60
        // keeps the plan, while thisSave 100 drops it.
        ArrayList<TablePlan> listMoreThanOneSave = new ArrayList<>();
        for (int i = 0; i < notFirstTime.size(); i++) {

            Calendar now = Calendar.getInstance();
            TableSavingData data = SavingRepository.getSavingData(activity, now, notFirstTime.get(i).getServerId());

            if (data == null) {//如果表格裡沒有紀錄
                listMoreThanOneSave.add(notFirstTime.get(i));
            } else {
                if (notFirstTime.get(i).getEverySave() > data.getThisSave()) {//今天還沒存滿
                    listMoreThanOneSave.add(notFirstTime.get(i));
                }
            }
        }//for i

        // If every active plan is a first-time bank type, notFirstTime is empty and the dialog is
        // abandoned even when firstTime has plans.
        if (activePlans.size() == 0 || notFirstTime.size() == 0) {//沒有可以存的計畫
            callback.onCancel();
            return;
        }

        TextView txt_title = dialogView.findViewById(R.id.txt_dialog_warn_title);
        final TextView txt_needSave = dialogView.findViewById(R.id.txt_dialog_warn_title_2);
        final ListView list = dialogView.findViewById(R.id.list_dialog_multi_save);
        TextView enter = dialogView.findViewById(R.id.txt_dialog_multi_save_enter);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_ileo_plan);

        TopicStyleHelper.TOPIC topic = TopicStyleHelper.loadTopicStyle(activity);

        // Only the Default and Darker topics restyle the button; any other value keeps the
        // layout's background.
        switch (topic) {
            case Default:
                enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }

        txt_title.setText(String.format(activity.getString(R.string.msg_multiSaveDialog_title), DateHelper.slashDateFormat.format(today.getTime())));
        // One-element array so the anonymous callbacks below can change the total, since they may
        // capture only effectively final locals.
        final int[] needSave = {0};

        for (int i = 0; i < listMoreThanOneSave.size(); i++) {//計算需要的奶粉錢總量

            int everySave = listMoreThanOneSave.get(i).getEverySave();
            int thisTimesSaving = listMoreThanOneSave.get(i).getThisTimesSaving();

            // Each plan adds only its positive gap: everySave 100 with thisTimesSaving 30 adds 70,
            // while thisTimesSaving 120 adds nothing rather than subtracting 20.
            if (everySave - thisTimesSaving > 0) {
                needSave[0] = needSave[0] + (everySave - thisTimesSaving);
            }
        }


        for (int i = 0; i < firstTime.size(); i++) {//計算需要的奶粉錢總量

            int everySave = firstTime.get(i).getEverySave();
            int thisTimesSaving = firstTime.get(i).getThisTimesSaving();

            if (everySave - thisTimesSaving > 0) {
                needSave[0] = needSave[0] + (everySave - thisTimesSaving);
            }
        }
        txt_needSave.setText(String.format(activity.getString(R.string.msg_multiSaveDialog_needSave), SupportUtils.formatWithCommas(needSave[0])));

        // Snapshot of the starting total; SaveClickListener compares against it to pick an
        // analytics event, while needSave keeps moving with the user's edits.
        final int[] expectedSave = {0};
        expectedSave[0] = needSave[0];

        LayoutInflater inflater_list = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // List edits update the displayed total only while the enter button is clickable; once a
        // save disables it, the early returns ignore further changes.
        final MultiSaveListAdapter adapter = new MultiSaveListAdapter(activity, listMoreThanOneSave, inflater_list, new AmountChangeCallback() {
            @Override
            public void onIncrease(int number) {
                if (!enter.isClickable()) {
                    return;
                }
                // Both callbacks add number unchanged, so onDecrease lowers the total only if the
                // adapter passes a negative value.
                needSave[0] = needSave[0] + number;
                txt_needSave.setText(String.format(activity.getString(R.string.msg_multiSaveDialog_needSave), SupportUtils.formatWithCommas(needSave[0])));
            }

            @Override
            public void onDecrease(int number) {
                if (!enter.isClickable()) {
                    return;
                }
                needSave[0] = needSave[0] + number;
                txt_needSave.setText(String.format(activity.getString(R.string.msg_multiSaveDialog_needSave), SupportUtils.formatWithCommas(needSave[0])));
            }
        });

        list.setAdapter(adapter);

        // With nothing left to save in the list, the list and the enter button are hidden, leaving
        // only the first-time section.
        if (listMoreThanOneSave.size() == 0) {
            enter.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
        }


        // notFirstTime becomes the listener's eligiblePlans and firstTime its otherPlans;
        // otherPlans decides whether a save closes the dialog or only disables the button.
        enter.setOnClickListener(new SaveClickListener(activity, notFirstTime, expectedSave, adapter, callback, firstTime, dialog, enter));

        dialog.setOnCancelListener(dialog1 -> onSaveDialogCancel(activity, callback, dialog1));


        if (firstTime.size() == 0) {//沒有首次才能存的，隱藏分隔線
            dialogView.findViewById(R.id.tv_line).setVisibility(View.GONE);

        } else {
            // These callbacks skip the clickability check, so edits in the first-time list keep
            // updating the total after the enter button has been disabled.
            final MultiSaveRecyclerAdapter multiSaveRecyclerAdapter = new MultiSaveRecyclerAdapter(activity, firstTime, new AmountChangeCallback() {
                @Override
                public void onIncrease(int number) {
                    needSave[0] = needSave[0] + number;
                    txt_needSave.setText(String.format(activity.getString(R.string.msg_multiSaveDialog_needSave), SupportUtils.formatWithCommas(needSave[0])));
                }

                @Override
                public void onDecrease(int number) {
                    needSave[0] = needSave[0] + number;
                    txt_needSave.setText(String.format(activity.getString(R.string.msg_multiSaveDialog_needSave), SupportUtils.formatWithCommas(needSave[0])));
                }
            });

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(multiSaveRecyclerAdapter);
        }

        dialog.show();

    }


}
