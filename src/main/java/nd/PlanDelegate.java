package nd;

/**
 * The plan delegate that ViewFactory.newDelegate hands out, one per call. No caller uses any
 * member of it yet.
 */
public class PlanDelegate {
}
