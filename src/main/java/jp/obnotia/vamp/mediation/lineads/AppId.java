package jp.obnotia.vamp.mediation.lineads;

import android.text.TextUtils;

final class AppId {

    public final String appId;

    public AppId(String appId) throws InvalidParameterException {
        // A null, empty or blank id is rejected. The stored id is always trimmed.
        final String id = !TextUtils.isEmpty(appId) ? appId.trim() : null;
        // Trimming can leave nothing, as "  " becomes "". That is rejected too.
        if (TextUtils.isEmpty(id)) {
            throw new InvalidParameterException();
        } else {
            this.appId = id;
        }
    }

}
