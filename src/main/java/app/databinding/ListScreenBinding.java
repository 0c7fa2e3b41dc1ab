/*
 * Gathers the views of a screen with a header, a ListView and income, current-balance and spend
 * rows, and keeps each as a final field. The constructor is the only writer. It passes the binding
 * component, root view and local field count to ViewDataBinding, then assigns every view parameter
 * to exactly one field, sometimes under a different name. Code elsewhere therefore reaches these
 * views only through the field names.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class ListScreenBinding extends ViewDataBinding {
    @NonNull
    public final Guideline glBottom;
    @NonNull
    public final Guideline glMiddle;
    @NonNull
    public final Guideline glTop;
    @NonNull
    public final ImageView ivIcon1;
    @NonNull
    public final ImageView ivIcon2;
    @NonNull
    public final ImageView ivBackground;
    @NonNull
    public final ImageView ivIcon4;
    @NonNull
    public final ImageView ivInfo;
    @NonNull
    public final ImageView ivIcon6;
    /**
     * A plain View rather than a specific widget type, so only View methods are available on it
     * without a cast.
     */
    @NonNull
    public final View lineDivide;
    /**
     * Typed as a ListView, so its rows come from a ListAdapter set on it rather than a
     * RecyclerView adapter.
     */
    @NonNull
    public final ListView listView;
    @NonNull
    public final LinearLayout layoutHeader;
    @NonNull
    public final LinearLayout llMiddle;
    @NonNull
    public final LinearLayout llTable;
    @NonNull
    public final RelativeLayout rlIncome;
    @NonNull
    public final RelativeLayout rlNowBalance;
    @NonNull
    public final RelativeLayout rlSpend;
    @NonNull
    public final TextView tvAccentTitle;
    @NonNull
    public final TextView tvIncome;
    @NonNull
    public final TextView tvIncomeCount;
    @NonNull
    public final TextView tvIncomeUnit;
    @NonNull
    public final TextView tvNowBalance;
    @NonNull
    public final TextView tvAccentLabel;
    @NonNull
    public final TextView tvNowBalanceUnit;
    @NonNull
    public final TextView tvOut;
    /**
     * Declared as a TextView despite its name, so it has only TextView behaviour; it holds the
     * view passed as tv_outcome_count.
     */
    @NonNull
    public final TextView btnSave;
    @NonNull
    public final TextView tvOutcomeUnit;
    @NonNull
    public final TextView tvTitle;

    /**
     * Parameter names differ from the field names, so callers must pass the views in this order.
     * Most snake_case parameters fill the camelCase field of the same words; the fields the plan
     * detail screen reads under its own names (ivBackground, ivInfo, listView, layoutHeader,
     * tvAccentTitle, tvAccentLabel, btnSave) are named as it reads them.
     */
    public ListScreenBinding(Object _bindingComponent, View _root, int _localFieldCount, Guideline glBottom, Guideline glMiddle, Guideline glTop, ImageView iv_computer, ImageView iv_computer_, ImageView iv_computer2, ImageView iv_computer3, ImageView iv_computer4, ImageView iv_computer5, View lineDivide, ListView lvExpenseList, LinearLayout ll_header, LinearLayout ll_middle, LinearLayout ll_table, RelativeLayout rl_income, RelativeLayout rl_now_balance, RelativeLayout rl_spend, TextView tv_back, TextView tv_income, TextView tv_income_count, TextView tv_income_unit, TextView tv_now_balance, TextView tv_now_balance_count, TextView tv_now_balance_unit, TextView tv_out, TextView tv_outcome_count, TextView tv_outcome_unit, TextView tv_title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.glBottom = glBottom;
        this.glMiddle = glMiddle;
        this.glTop = glTop;
        // The six iv_computer parameters fill the six icon fields in order: iv_computer_ becomes
        // ivIcon2, iv_computer2 ivBackground and iv_computer4 ivInfo.
        this.ivIcon1 = iv_computer;
        this.ivIcon2 = iv_computer_;
        this.ivBackground = iv_computer2;
        this.ivIcon4 = iv_computer3;
        this.ivInfo = iv_computer4;
        this.ivIcon6 = iv_computer5;
        this.lineDivide = lineDivide;
        // The list view arrives as lvExpenseList, the only parameter here with an lv prefix.
        this.listView = lvExpenseList;
        this.layoutHeader = ll_header;
        this.llMiddle = ll_middle;
        this.llTable = ll_table;
        this.rlIncome = rl_income;
        this.rlNowBalance = rl_now_balance;
        this.rlSpend = rl_spend;
        // The view passed as tv_back is reachable only through tvAccentTitle.
        this.tvAccentTitle = tv_back;
        this.tvIncome = tv_income;
        this.tvIncomeCount = tv_income_count;
        this.tvIncomeUnit = tv_income_unit;
        this.tvNowBalance = tv_now_balance;
        // Likewise tv_now_balance_count lands in tvAccentLabel. Because the neighbouring arguments
        // are all TextViews, swapping two of them still compiles and silently binds the wrong
        // views.
        this.tvAccentLabel = tv_now_balance_count;
        this.tvNowBalanceUnit = tv_now_balance_unit;
        this.tvOut = tv_out;
        this.btnSave = tv_outcome_count;
        this.tvOutcomeUnit = tv_outcome_unit;
        this.tvTitle = tv_title;
    }
}
