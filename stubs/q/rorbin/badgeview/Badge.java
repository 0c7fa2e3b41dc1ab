// Stand-in for the unserved badgeview library: the settings of a number badge shown on a target view.
package q.rorbin.badgeview;

public interface Badge {

    /** Shows number on the badge; 0 hides the badge and a negative number shows a plain dot. */
    Badge c(int number);

    /** Corner of the target the badge sits in, as android.view.Gravity flags. */
    Badge b(int gravity);

    /** Distance of the badge from the target's edges, in dp when isDpValue is true, else in px. */
    Badge a(float offset, boolean isDpValue);

    /** Background colour of the badge, given as a colour resource. */
    Badge d(int colorRes);
}
