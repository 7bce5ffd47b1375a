/*
 * Answers queries in the app's own process from the tables Bmob keeps, instead of a remote server.
 * findObjects chooses live rows or a saved result by cache policy and whether the device is
 * online. Live rows are filtered by matches, reversed, sorted by order, then cut by skip and
 * limit. Results and errors are handed back through Bmob.reply, so listeners hear after the call
 * returns.
 */
package cn.bmob.v3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

/**
 * Stand-in for Bmob's SDK query: conditions on the rows of the table that the listener's type
 * argument names, evaluated by the in-process backend (see Bmob). A row matches when all its
 * conditions and all and() queries hold and, if or() was given, one of those holds. order("a,-b")
 * sorts by fields ('-' descending; false before true; rows written later first among equals).
 * With NETWORK_ELSE_CACHE a result is kept for that exact query (conditions, order, skip, limit)
 * and served when offline; CACHE_ONLY serves only that.
 */
public class BmobQuery<T> {

    /**
     * Only two cache policies exist here, while the SDK's enum also has others such as
     * IGNORE_CACHE and CACHE_THEN_NETWORK.
     */
    public enum CachePolicy { NETWORK_ELSE_CACHE, CACHE_ONLY }

    /** {field, operator, value} or {field, "within", point, radians} */
    private final List<Object[]> conditions = new ArrayList<>();
    private final List<BmobQuery<T>> and = new ArrayList<>();
    private final List<BmobQuery<T>> or = new ArrayList<>();
    private String order;
    private int skip;
    private int limit;
    private CachePolicy cachePolicy;

    public void addWhereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, "=", value});
    }

    public void addWhereNotEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, "!=", value});
    }

    public void addWhereContains(String key, String value) {
        conditions.add(new Object[]{key, "contains", value});
    }

    public void addWhereGreaterThanOrEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, ">=", value});
    }

    public void addWhereLessThanOrEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, "<=", value});
    }

    public void addWhereWithinRadians(String key, BmobGeoPoint point, double radians) {
        conditions.add(new Object[]{key, "within", point, radians});
    }

    public void and(List<BmobQuery<T>> queries) {
        and.addAll(queries);
    }

    public BmobQuery<T> or(List<BmobQuery<T>> queries) {
        or.addAll(queries);
        return this;
    }

    public void order(String order) {
        this.order = order;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public boolean hasCachedResult(Class<?> type) {
        return Bmob.data.cache.containsKey(cacheKey(type));
    }

    public static void clearAllCachedResults() {
        Bmob.data.cache.clear();
        Bmob.save();
    }

    public void findObjects(FindListener<T> listener) {
        Class<T> type = Bmob.typeOf(listener);
        String key = cacheKey(type);
        ArrayList<HashMap<String, Object>> rows;
        if (cachePolicy != CachePolicy.CACHE_ONLY && Bmob.online()) {
            rows = run(type);
            if (cachePolicy == CachePolicy.NETWORK_ELSE_CACHE) {
                Bmob.data.cache.put(key, rows);
                Bmob.save();
            }
        } else if (cachePolicy != null && Bmob.data.cache.containsKey(key)) {
            rows = Bmob.data.cache.get(key);
        } else {
            Bmob.reply(listener, null, cachePolicy == CachePolicy.CACHE_ONLY ? new BmobException("no cached result") : Bmob.offline());
            return;
        }
        List<T> result = new ArrayList<>();
        for (HashMap<String, Object> row : rows) {
            result.add(Bmob.fromRow(row, type));
        }
        Bmob.reply(listener, result, null);
    }

    public void getObject(String objectId, QueryListener<T> listener) {
        Class<T> type = Bmob.typeOf(listener);
        if (!Bmob.online()) {
            Bmob.reply(listener, null, Bmob.offline());
            return;
        }
        HashMap<String, Object> row = Bmob.table(type).get(objectId);
        if (row == null) {
            Bmob.reply(listener, null, new BmobException("no object " + objectId));
        } else {
            Bmob.reply(listener, Bmob.fromRow(row, type), null);
        }
    }

    private String cacheKey(Class<?> type) {
        return type.getSimpleName() + "?" + describe() + "&order=" + order + "&skip=" + skip + "&limit=" + limit;
    }

    private String describe() {
        StringBuilder s = new StringBuilder();
        for (Object[] c : conditions) {
            s.append(Arrays.toString(c));
        }
        for (BmobQuery<T> q : and) {
            s.append("and(").append(q.describe()).append(')');
        }
        for (BmobQuery<T> q : or) {
            s.append("or(").append(q.describe()).append(')');
        }
        return s.toString();
    }

    /** Copies of the matching rows, sorted, then skip and limit applied. */
    private ArrayList<HashMap<String, Object>> run(Class<?> type) {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (HashMap<String, Object> row : Bmob.table(type).values()) {
            if (matches(row)) {
                rows.add(new HashMap<>(row));
            }
        }
        // Latest written first, so that among equal sort keys the row written later comes first.
        Collections.reverse(rows);
        if (order != null) {
            final String[] keys = order.split(",");
            Collections.sort(rows, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    for (String key : keys) {
                        key = key.trim();
                        boolean descending = key.startsWith("-");
                        if (descending) {
                            key = key.substring(1);
                        }
                        int c = compareValues(a.get(key), b.get(key));
                        if (c != 0) {
                            return descending ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        int from = Math.min(skip, rows.size());
        // A limit of 0 or less returns every row after skip; with skip 20 and limit 20 over 25
        // rows, rows 20 to 24 come back.
        int to = limit > 0 ? Math.min(from + limit, rows.size()) : rows.size();
        return new ArrayList<>(rows.subList(from, to));
    }

    private boolean matches(Map<String, Object> row) {
        for (Object[] c : conditions) {
            Object value = row.get((String) c[0]);
            boolean holds;
            switch ((String) c[1]) {
                case "=":
                    holds = value != null && compareValues(value, c[2]) == 0;
                    break;
                case "!=":
                    holds = value == null || compareValues(value, c[2]) != 0;
                    break;
                case "contains":
                    holds = value != null && value.toString().contains((String) c[2]);
                    break;
                case ">=":
                    holds = value != null && compareValues(value, c[2]) >= 0;
                    break;
                case "<=":
                    holds = value != null && compareValues(value, c[2]) <= 0;
                    break;
                default: // within
                    holds = value instanceof BmobGeoPoint && angle((BmobGeoPoint) value, (BmobGeoPoint) c[2]) <= (Double) c[3];
            }
            if (!holds) {
                return false;
            }
        }
        for (BmobQuery<T> q : and) {
            if (!q.matches(row)) {
                return false;
            }
        }
        for (BmobQuery<T> q : or) {
            if (q.matches(row)) {
                return true;
            }
        }
        return or.isEmpty();
    }

    /** Numbers by value, false before true, anything else by its text; null first. */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** The great-circle angle between two points, in radians. */
    private static double angle(BmobGeoPoint p, BmobGeoPoint q) {
        double lat1 = Math.toRadians(p.getLatitude());
        double lat2 = Math.toRadians(q.getLatitude());
        double dLat = Math.sin((lat2 - lat1) / 2);
        double dLng = Math.sin(Math.toRadians(q.getLongitude() - p.getLongitude()) / 2);
        double h = dLat * dLat + Math.cos(lat1) * Math.cos(lat2) * dLng * dLng;
        return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
