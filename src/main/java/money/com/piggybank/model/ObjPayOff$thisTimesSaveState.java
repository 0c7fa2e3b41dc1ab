/*
 * Four-value enum of save outcomes, bounded by IS_MIN and IS_MAX, plus EXCEPTION.
 */
package money.com.piggybank.model;

public enum ObjPayOff$thisTimesSaveState {
        IS_MIN, NORMAL, IS_MAX, EXCEPTION
    }
