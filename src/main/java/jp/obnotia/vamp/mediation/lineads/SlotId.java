package jp.obnotia.vamp.mediation.lineads;

import android.text.TextUtils;

final class SlotId {

    public final String slotId;

    public SlotId(String slotId) throws InvalidParameterException {
        // A null, empty or blank id is rejected. The stored id is always trimmed.
        final String id = !TextUtils.isEmpty(slotId) ? slotId.trim() : null;
        // Trimming can leave nothing, as "  " becomes "". That is rejected too.
        if (TextUtils.isEmpty(id)) {
            throw new InvalidParameterException();
        } else {
            this.slotId = id;
        }
    }

}
