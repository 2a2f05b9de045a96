package app.key;

final class TaggedKey {
    final Object tag;
    final Creative holder;
    volatile boolean valid;

    TaggedKey(Object tag, Creative holder) {
        this.tag = tag;
        this.holder = holder;
        this.valid = true;
    }

    @Override
    public final boolean equals(Object other) {
        boolean b = false;
        if (other instanceof TaggedKey) {
            TaggedKey key = (TaggedKey)other;
            // Equality needs the very same tag object (identity, not equals) plus equal holders,
            // so two distinct but equal tags give distinct keys.
            if (tag == key.tag && holder.equals(key.holder)) {
                b = true;
            }
        }
        return b;
    }

    @Override
    public final int hashCode() {
        // The hash mixes holder.key rather than holder itself.
        final int i = this.tag.hashCode();
        int i1 = holder.key.hashCode() + i;
        return i1;
    }
}
