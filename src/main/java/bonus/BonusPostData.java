package bonus;

import com.google.gson.JsonObject;

/**
 * Body of a queued bonus request when it is resent; same format as BonusRequest, with the record
 * id only.
 */
public class BonusPostData {
    private final String agent;
    private final String type;
    private final String period;
    private final String dataId;

    public BonusPostData(String agent, String type, String period, String dataId) {
        this.agent = agent;
        this.type = type;
        this.period = period;
        this.dataId = dataId;
    }

    public String toBody() {
        JsonObject params = new JsonObject();
        params.addProperty("record_id", dataId);
        return new BonusRequest(agent, type, period, params).build();
    }
}
