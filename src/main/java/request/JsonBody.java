package request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object request body built from string fields.
 */
public class JsonBody {

    private final JSONObject json = new JSONObject();

    public JsonBody put(String key, String value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** The JSON text, or "" when nothing was put. */
    public String build() {
        return json.length() == 0 ? "" : json.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
