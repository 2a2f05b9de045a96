/*
 * Something that can be asked for a cloud config and answers through a callback.
 */
package cloud.torranor;

import androidx.annotation.NonNull;

public interface CloudConfigProvider {

    void requestConfig(@NonNull CloudConfigCallback callback);

}
