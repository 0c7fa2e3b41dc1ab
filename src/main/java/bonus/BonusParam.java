package bonus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A bonus request as kept in the retry queue (stored as JSON by Gson): the bonus type code, e.g.
 * "4BRN", the period it is for (the request day as yyyy-MM-dd), the plan id and the record id.
 */
public class BonusParam {
    public String type;
    public String period;
    public String planId;
    public String dataId;

    public BonusParam(String type, long timestamp, String planId, String dataId) {
        this.type = type;
        this.period = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(new Date(timestamp));
        this.planId = planId;
        this.dataId = dataId;
    }
}
