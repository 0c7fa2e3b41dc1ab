package state;

import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;

/**
 * Amount range and preset of the save screen, with the limits of the save dialog: at most 10000 a
 * day per plan and no more than the plan still needs; the preset is the plan's per-save amount,
 * lowered to what is still due today.
 *
 * When today's savings already reach the per-save amount, the range starts at 0
 * (isInitialAmount); otherwise it starts at 10. Amounts go in steps of 10.
 */
public class SaveState {
    private static final int DAILY_LIMIT = 10000;

    private final boolean initialAmount;
    private final int minAmount;
    private final int maxAmount;
    private int amount;

    public SaveState(TablePlan plan, TableSavingData todaySaving) {
        int remainToSave = plan.getEverySave();
        int remainToTotal = DAILY_LIMIT;
        boolean dueReached = false;
        if (todaySaving != null) {
            remainToSave = plan.getEverySave() - todaySaving.getThisSave();
            if (remainToSave <= 0) {
                dueReached = true;
                remainToSave = 0;
            }
            remainToTotal = DAILY_LIMIT - todaySaving.getThisSave();
        }
        int remainPlan = plan.getSaveGoal() - plan.getNowSaving();

        initialAmount = dueReached;
        minAmount = dueReached ? 0 : 10;

        int max = DAILY_LIMIT;
        if (max > remainPlan) max = remainPlan;
        if (max > remainToTotal) max = remainToTotal;
        maxAmount = max;

        int preset = plan.getEverySave();
        if (preset > remainPlan) preset = remainPlan;
        if (preset > remainToSave) preset = remainToSave;
        if (preset > remainToTotal) preset = remainToTotal;
        amount = preset;
    }

    public boolean isInitialAmount() {
        return initialAmount;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
