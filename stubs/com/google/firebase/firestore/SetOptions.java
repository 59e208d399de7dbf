// Stand-in for the Firestore SDK (a cloud database that can't be had here): how set() writes.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions(true);
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    /**
     * Writes only the given fields, merging nested maps, and keeps the document's other fields.
     */
    public static SetOptions merge() {
        return MERGE;
    }
}
