package money.com.piggybank.config;

/**
 * Codes a screen is opened with, telling it where it was started from.
 */
public class IntentCode {

    /**
     * Ordinals follow declaration order, so inserting an entry shifts the ordinals of later ones.
     */
    public enum ActOption {
        ACHIEVEMENT,
        BILLING,
        BUILD,
        EDIT,
        FINISH,
        FRIEND,
        HINT,
        INTRO,
        LAUNCH,
        MARKET,
        MENU,
        MSG,
        PERSON,
        DETAIL,
        REFEREE,
        REWARD,
        SETTING,
        ERROR_EXCEPTION
    }
}
