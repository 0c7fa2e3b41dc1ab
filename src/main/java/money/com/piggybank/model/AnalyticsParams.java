/*
 * Static analytics values shared across the app: event parameter key names, the bank type name
 * taken from BankModel's first_bank constant, a mutable saved amount starting at 0, and a banner
 * image URL read through RemoteConfigHelper.
 */
package money.com.piggybank.model;

import money.com.piggybank.helper.RemoteConfigHelper;

public class AnalyticsParams {

    /**
     * Asks RemoteConfigHelper again on every call, so it follows the latest remote value.
     */
    public static String getBannerImageUrl() {
      return RemoteConfigHelper.getILeoBannerImgUrlString();
    }


    public static final String bankTypeName = BankModel.BANK_TYPE.first_bank.name();
    public static float savedAmount = 0;
    public static String userIdKey = "UserId";
    public static String channelKey = "Channel";
    public static String dreamIdKey = "DreamId";
    public static String dreamNameKey = "DreamName";
    public static String dreamClassKey = "DreamClass";
    public static String dayKey = "Day";
    public static String amountKey = "Amount";

}
