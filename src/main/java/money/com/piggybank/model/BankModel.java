/*
 * Maps each BANK_TYPE to a display name in a static, mutable map that an anonymous HashMap
 * subclass's initializer block fills.
 */
package money.com.piggybank.model;

import java.util.HashMap;

public class BankModel {
    public enum BANK_TYPE{
        first_bank
    }
    public static HashMap<BANK_TYPE,String> bankNames = new HashMap<BANK_TYPE,String>(){{
        put(BANK_TYPE.first_bank,"iLEO");
    }};
}
