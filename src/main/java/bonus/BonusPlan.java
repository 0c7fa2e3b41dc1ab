package bonus;

/**
 * A bonus request as ServerApi.gainBonus sends it. It is a BonusParam, so a failed request goes
 * into the retry queue as it is; token is the bonus type code, recordId the record id and
 * startTime the request time in epoch milliseconds.
 */
public class BonusPlan extends BonusParam {
    public String token;
    public String recordId;
    public long startTime;

    public BonusPlan(String type, long timestamp, String planId, String dataId) {
        super(type, timestamp, planId, dataId);
        this.token = type;
        this.recordId = dataId;
        this.startTime = timestamp;
    }
}
