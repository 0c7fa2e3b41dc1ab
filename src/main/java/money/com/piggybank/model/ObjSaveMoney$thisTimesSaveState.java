/*
 * Four-value enum of save outcomes, without the OVERSAVE value of ObjSaveMoneyWithOver.
 */
package money.com.piggybank.model;

public enum ObjSaveMoney$thisTimesSaveState {
        IS_MIN, BELOW_EVERYSAVE, EVERYSAVE, EXCEPTION
    }
