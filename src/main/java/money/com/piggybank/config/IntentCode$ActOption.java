package money.com.piggybank.config;

/**
 * Ordinals follow declaration order, so inserting an entry shifts the ordinals of later ones.
 */
public enum IntentCode$ActOption {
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
