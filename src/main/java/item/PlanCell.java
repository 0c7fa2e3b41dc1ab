package item;

import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.ActionType;
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.CellType;

/**
 * One row of the plan edit list (EditListAdapter): a title, a content text in a colour resource,
 * an optional plan icon and the row's cell and action type.
 *
 * The title is also reached as item or subtitle (e.g. the period name above the per-save amount),
 * the content as value, the icon as image res and the cell type as type.
 */
public class PlanCell {
    private final CellType cellType;
    private final ActionType actionType;
    private String title;
    private String content;
    private final int color;
    private int iconRes;

    public PlanCell(CellType cellType, ActionType actionType, String title, String content, int color, int iconRes) {
        this.cellType = cellType;
        this.actionType = actionType;
        this.title = title;
        this.content = content;
        this.color = color;
        this.iconRes = iconRes;
    }

    public CellType getCellType() {
        return cellType;
    }

    public CellType getType() {
        return cellType;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getTitle() {
        return title;
    }

    public String getItem() {
        return title;
    }

    public void setItem(String title) {
        this.title = title;
    }

    public void setSubtitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getValue() {
        return content;
    }

    public void setValue(String content) {
        this.content = content;
    }

    /** Colour resource of the content text. */
    public int getColor() {
        return color;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setImageRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
