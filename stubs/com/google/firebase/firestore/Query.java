// Stand-in for the Firestore SDK (a cloud database that can't be had here): a query over the
// documents of one collection, with equality filters and one ordered field with startAt/endAt.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private List<Map.Entry<String, Object>> equalities = new ArrayList<>();
    private String orderField;
    private Object startValue;
    private Object endValue;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.equalities = new ArrayList<>(equalities);
        query.orderField = orderField;
        query.startValue = startValue;
        query.endValue = endValue;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.equalities.add(new AbstractMap.SimpleEntry<>(field, BeanMapper.toValue(value)));
        return query;
    }

    public Query orderBy(String field) {
        Query query = copy();
        query.orderField = field;
        return query;
    }

    /**
     * Starts at the first document whose ordered field is at or after the value.
     */
    public Query startAt(Object... fieldValues) {
        Query query = copy();
        query.startValue = BeanMapper.toValue(fieldValues[0]);
        return query;
    }

    /**
     * Ends at the last document whose ordered field is at or before the value.
     */
    public Query endAt(Object... fieldValues) {
        Query query = copy();
        query.endValue = BeanMapper.toValue(fieldValues[0]);
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : firestore.list(path)) {
            if (matches(document.getData())) {
                result.add(document);
            }
        }
        if (orderField != null) {
            Collections.sort(result, new Comparator<QueryDocumentSnapshot>() {
                @Override
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    return compareValues(a.getData().get(orderField), b.getData().get(orderField));
                }
            });
        }
        return Tasks.forResult(new QuerySnapshot(result));
    }

    private boolean matches(Map<String, Object> data) {
        for (Map.Entry<String, Object> equality : equalities) {
            if (!data.containsKey(equality.getKey()) || !Objects.equals(data.get(equality.getKey()), equality.getValue())) {
                return false;
            }
        }
        if (orderField == null) {
            return true;
        }
        // A document without the ordered field is left out, as the service does.
        if (!data.containsKey(orderField)) {
            return false;
        }
        Object value = data.get(orderField);
        return (startValue == null || compareValues(value, startValue) >= 0)
                && (endValue == null || compareValues(value, endValue) <= 0);
    }

    /**
     * Orders values of different types by type (null, boolean, number, date, string, others), and
     * values of one type by their natural order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB || a == null) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
