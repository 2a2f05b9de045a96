/*
 * Key that pairs a tag object with a holder and carries a volatile validity flag, set true on
 * creation, that other threads can read without locking.
 */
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
        if (other instanceof TaggedKey) {
            TaggedKey key = (TaggedKey) other;
            // Tags are compared by identity, not equals, while holders are compared with equals.
            return tag == key.tag && holder.equals(key.holder);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return holder.key.hashCode() + tag.hashCode();
    }
}
