package bonus;

import com.google.gson.JsonObject;

/**
 * JSON body of the gain-bonus-by-period call: agent, bonus type, period ("yyyy-MM-dd" or "life")
 * and the ids in params (plan_id, record_id), e.g.
 * {"agent":"piggybank","type":"4BRN","period":"2024-01-31","plan_id":"12","record_id":"34"}.
 */
public class BonusRequest {
    private final String agent;
    private final String type;
    private final String period;
    private final JsonObject params;

    public BonusRequest(String agent, String type, String period, JsonObject params) {
        this.agent = agent;
        this.type = type;
        this.period = period;
        this.params = params;
    }

    public String build() {
        JsonObject body = new JsonObject();
        body.addProperty("agent", agent);
        body.addProperty("type", type);
        body.addProperty("period", period);
        if (params != null) {
            for (String key : params.keySet()) {
                body.add(key, params.get(key));
            }
        }
        return body.toString();
    }
}
