/*
 * Small JSON helpers. parseObject never hands back null, and toStringList copies an array's items
 * in order as strings.
 */
package json;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Text that is not a JSON object gives an empty object.
     */
    @NonNull
    public static JSONObject parseObject(final String text) {
        try {
            return new JSONObject(text);
        } catch (final JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    @NonNull
    public static ArrayList<String> toStringList(@NonNull final JSONArray array) throws JSONException {
        final ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Any JSONException from getString ends the copy and propagates to the caller.
            list.add(array.getString(i));
        }
        return list;
    }

}
