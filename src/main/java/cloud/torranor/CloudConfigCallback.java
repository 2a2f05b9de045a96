/*
 * Receives the result of a config request, empty when no configuration was obtained.
 */
package cloud.torranor;

import androidx.annotation.NonNull;

import app.util.OptionalValue;

public interface CloudConfigCallback {

    void onResult(@NonNull final OptionalValue<CloudConfig> result);

}
