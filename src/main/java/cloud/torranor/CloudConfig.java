/*
 * Builds a checked configuration from a downloaded JSON document and can write it back out. The
 * constructor merges every object in the "v10" array with the top-level "EU_COUNTRY_CODES" array
 * into one lookup object. It then reads the log value, the omsdk value and the country codes from
 * that object in turn. Any failure becomes a ConfigException naming the part that broke. toJson
 * writes the same three values in the shape the constructor reads, and toString prints that JSON.
 */
package cloud.torranor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

import json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudConfig {

    /**
     * Every parse failure in the constructor ends in this exception, so callers catch one type and
     * learn which part failed from the message.
     */
    public static final class ConfigException extends Exception {

        public ConfigException(@NonNull final String detailMessage) {
            super(detailMessage);
        }

    }

    @NonNull
    public final LogSetting logSetting;

    @NonNull
    public final OmsdkSetting omsdkSetting;

    @NonNull
    public final EuCountryCodes euCountryCodes;

    CloudConfig(@NonNull final JSONObject json) throws ConfigException {
        final JSONObject v10;
        {
            // Merge the objects of the "v10" array into a single object.
            final JSONObject jsonData = new JSONObject();
            try {
                final JSONArray jsonArray = json.getJSONArray("v10");
                final int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    final JSONObject object = jsonArray.getJSONObject(i);
                    final Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        // Later objects overwrite earlier keys, so [{"log":"a"},{"log":"b"}]
                        // leaves "b".
                        jsonData.put(key, object.get(key));
                    }
                }

                // The top-level array is copied in so the reads below all use one object. If it is
                // missing, the whole block fails with the v10 message.
                jsonData.put("EU_COUNTRY_CODES", json.getJSONArray("EU_COUNTRY_CODES"));
            } catch (final JSONException e) {
                throw new ConfigException("v10 config is illegal format.");
            }
            v10 = jsonData;
        }

        final LogSetting logSetting;
        {
            try {
                final String log = v10.getString("log");
                logSetting = new LogSetting(log);
            } catch (final LogSetting.InvalidLogException | JSONException e) {
                throw new ConfigException("log is invalid.");
            }
        }

        final OmsdkSetting omsdkSetting;
        {
            try {
                final String omsdk = v10.getString("omsdk");
                omsdkSetting = new OmsdkSetting(omsdk);
            } catch (final OmsdkSetting.InvalidOmsdkException | JSONException e) {
                throw new ConfigException("omsdk is invalid.");
            }
        }

        final EuCountryCodes euCountryCodes;
        {
            try {
                final ArrayList<String> euCountryCodesArray = JsonUtils.toStringList(v10.getJSONArray("EU_COUNTRY_CODES"));
                euCountryCodes = new EuCountryCodes(euCountryCodesArray);
            } catch (final JSONException e) {
                throw new ConfigException("EU_COUNTRY_CODES is invalid.");
            }
        }

        // The fields are set only after all three reads succeed, so a partly parsed config is
        // never built.
        this.logSetting = logSetting;
        this.omsdkSetting = omsdkSetting;
        this.euCountryCodes = euCountryCodes;
    }

    /**
     * log and omsdk go into separate objects in the v10 array, and the constructor merges them
     * back into one. This is the form saved to the file cache.
     */
    @NonNull
    final JSONObject toJson() {
        final JSONObject json;
        {
            try {
                json = new JSONObject()
                        .put("v10", new JSONArray()
                                .put(new JSONObject().put("log", this.logSetting.log))
                                .put(new JSONObject().put("omsdk", this.omsdkSetting.omsdk)))
                        .put("EU_COUNTRY_CODES", new JSONArray(this.euCountryCodes.getCountryCodes()));
            } catch (final JSONException e) {
                // If serializing fails, this empty object is returned. The constructor would
                // reject it for lacking "v10".
                return new JSONObject();
            }
        }

        return json;
    }

    @NonNull
    @Override
    public final String toString() {
        return toJson().toString();
    }

}
