/*
 * Hash set with open addressing and linear probing in a power-of-two table, indexed by hash &
 * mask. Entries match by equals, not by reference. add doubles the table when size reaches
 * threshold. remove closes gaps by shifting entries back, so no tombstones are needed and a null
 * slot always ends a probe run.
 */
package app.reactive.util;

public final class ObjectIdentitySet {

    /**
     * Null marks an empty slot, so null items cannot be stored; item.hashCode() would throw.
     */
    Object[] table;

    /**
     * Always table.length - 1; e.g. 16 slots give mask 15.
     */
    int mask;

    int size;

    /**
     * E.g. capacity 16 with load factor 0.75 gives 12.
     */
    int threshold;

    final float loadFactor;

    public ObjectIdentitySet() {
        this(16, 0.75f);
    }

    public ObjectIdentitySet(int expectedSize, float loadFactor) {
        this.loadFactor = loadFactor;
        // Rounds up, e.g. expectedSize 10 gives 16 slots.
        int capacity = PowerOfTwoUtils.nextPowerOfTwo(expectedSize);
        this.mask = capacity - 1;
        this.threshold = (int)(loadFactor * capacity);
        this.table = new Object[capacity];
    }

    // Spreads the hash bits with the golden-ratio multiplier.
    static int hash(int x) {
        x *= 0x9E3779B9;
        return x ^ (x >>> 16);
    }

    public boolean add(Object item) {
        Object[] a = table;
        int m = mask;

        // Probing starts at the home slot and moves one step at a time, wrapping at the table end.
        int pos = hash(item.hashCode()) & m;
        Object curr = a[pos];
        Object otherKey;
        if (curr != null) {
            if (curr.equals(item)) {
                return false;
            }

            for (; ; ) {
                pos = (pos + 1) & m;
                otherKey = a[pos];
                if (otherKey == null) {
                    break;
                }
                if (otherKey.equals(item)) {
                    return false;
                }
            }
        }

        a[pos] = item;
        int size = ++this.size;
        // E.g. the 12th add to a 16-slot table triggers a resize to 32.
        if (size >= threshold) {
            resize();
        }

        return true;
    }

    public Object[] toArray() {
        // Returns the live backing array, with null gaps and in hash order, not a copy of the
        // elements.
        return table;
    }

    void resize() {
        Object[] a = table;
        int l = a.length;
        int newCap = l << 1;
        int m = newCap - 1;

        Object[] b = new Object[newCap];

        // Walks the old table backward, skipping nulls, and reinserts exactly size entries into
        // the doubled table.
        for (int j = size; j-- != 0; ) {
            while (a[--l] == null) ;
            int pos = hash(a[l].hashCode()) & m;
            if (b[pos] != null) {
                for (; ; ) {
                    pos = (pos + 1) & m;
                    if (b[pos] == null) {
                        break;
                    }
                }
            }
            b[pos] = a[l];
        }
        mask = m;
        threshold = (int)(newCap * loadFactor);
        table = b;
    }

    public boolean remove(Object item) {
        Object[] a = table;
        int m = mask;

        int pos = hash(item.hashCode()) & m;
        Object curr = a[pos];

        if (curr == null) {
            return false;
        } else if (curr.equals(item)) {
            return shiftBackKeys(pos, a, m);
        }

        for (; ; ) {
            pos = (pos + 1) & m;
            curr = a[pos];
            if (curr == null) {
                return false;
            }
            if (curr.equals(item)) {
                return shiftBackKeys(pos, a, m);
            }
        }
    }

    // Closes the gap left by a removed slot by moving later probed entries back.
    boolean shiftBackKeys(int pos, Object[] a, int m) {
        // size drops first; the loop then refills the freed slot.
        size--;
        int last;
        int slot;
        Object curr;
        for (; ; ) {
            last = pos;
            pos = (pos + 1) & m;
            for (; ; ) {
                curr = a[pos];
                if (curr == null) {
                    a[last] = null;
                    return true;
                }
                slot = hash(curr.hashCode()) & m;

                // The entry may move into the gap only if its home slot lies cyclically outside
                // (last, pos]; e.g. gap 5 and entry at 6 with home 5 moves, while an entry at 7
                // with home 7 stays.
                if (last <= pos ? last >= slot || slot > pos : last >= slot && slot > pos) {
                    break;
                }
                pos = (pos + 1) & m;
            }

            // The entry fills the gap, and its old slot becomes the gap for the next pass.
            a[last] = curr;
        }
    }
}
