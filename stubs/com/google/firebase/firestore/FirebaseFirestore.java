// Stand-in for the Firestore SDK (a cloud database that can't be had here): documents kept in
// memory for the life of the process, keyed by their path ("User/uid/favorite/id").
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * The SDK throws IllegalArgumentException for a collection path with an even number of
     * segments; any path is accepted here.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    static String newId() {
        // This makes twenty lowercase hex characters, whereas SDK auto-ids are twenty letters and
        // digits of both cases.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : BeanMapper.toMap(data);
    }

    synchronized void write(String path, Map<String, Object> data, boolean merge) {
        Map<String, Object> old = documents.get(path);
        if (merge && old != null) {
            BeanMapper.merge(old, data);
        } else {
            documents.put(path, data);
        }
    }

    synchronized void remove(String path) {
        documents.remove(path);
    }

    /**
     * The documents directly in a collection, in document id order.
     */
    synchronized List<QueryDocumentSnapshot> list(String collectionPath) {
        String prefix = collectionPath + "/";
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix).entrySet()) {
            String path = entry.getKey();
            if (!path.startsWith(prefix)) {
                break;
            }
            if (path.indexOf('/', prefix.length()) < 0) {
                result.add(new QueryDocumentSnapshot(new DocumentReference(this, path), BeanMapper.toMap(entry.getValue())));
            }
        }
        return result;
    }
}
