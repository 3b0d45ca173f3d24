// Stand-in for the native media engine's Java API: an SDP offer or answer.
package cn.rongcloud.rtc.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class SessionDescription {
    /**
     * Just OFFER and ANSWER here; the engine's type also has PRANSWER.
     */
    public enum Type { OFFER, ANSWER }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("type", type.name().toLowerCase(Locale.ROOT))
                    .put("sdp", description).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
