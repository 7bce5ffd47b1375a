package cn.bmob.v3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobCallback;

/**
 * Stand-in for Bmob's SDK entry point, and the small backend that replaces Bmob's cloud here.
 * It runs in the app's process and keeps everything in one serialized file per app id under the
 * app's private files (files/bmob_APPID/data): the tables (one per class, by simple name; rows
 * map field names to values), the cached query results, the last SMS code sent to each number
 * and the logged-in user. Uploaded files go to files/bmob_APPID/files. The backend counts as out
 * of reach while the device has no active connected network. Callbacks are posted to the main
 * thread, so they always come after the call has returned.
 */
public class Bmob {

    static class Data implements Serializable {
        final Map<String, LinkedHashMap<String, HashMap<String, Object>>> tables = new HashMap<>();
        final Map<String, ArrayList<HashMap<String, Object>>> cache = new HashMap<>();
        final Map<String, String> smsCodes = new HashMap<>();
        String currentUser;
    }

    static Data data;
    private static Context context;
    private static File folder;

    public static void initialize(Context context, String appId) {
        Bmob.context = context.getApplicationContext();
        folder = new File(context.getFilesDir(), "bmob_" + appId);
        folder.mkdirs();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(folder, "data")))) {
            data = (Data) in.readObject();
        } catch (Exception e) {
            data = new Data();
        }
    }

    /** The backend's own folder (BmobFile keeps uploads there). */
    public static File folder() {
        return folder;
    }

    /** The backend can be reached while the device has an active, connected network. */
    public static boolean online() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static <R> void reply(final BmobCallback<R> listener, final R result, final BmobException e) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, e);
            }
        });
    }

    static BmobException offline() {
        return new BmobException("network unavailable");
    }

    static void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "data")))) {
            out.writeObject(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** Rows by objectId, oldest written first. */
    static LinkedHashMap<String, HashMap<String, Object>> table(Class<?> type) {
        LinkedHashMap<String, HashMap<String, Object>> table = data.tables.get(type.getSimpleName());
        if (table == null) {
            table = new LinkedHashMap<>();
            data.tables.put(type.getSimpleName(), table);
        }
        return table;
    }

    /** The class named by a listener's type argument, e.g. ItemBean for new FindListener<ItemBean>() {...}. */
    @SuppressWarnings("unchecked")
    static <T> Class<T> typeOf(Object listener) {
        return (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /** The stored fields of a class: its own and its superclasses' up to BmobObject, public or not. */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /** The object's non-null fields as a row. */
    static HashMap<String, Object> toRow(BmobObject object) {
        HashMap<String, Object> row = new HashMap<>();
        try {
            for (Field f : fields(object.getClass())) {
                Object value = f.get(object);
                if (value != null) {
                    row.put(f.getName(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return row;
    }

    static <T> T fromRow(Map<String, Object> row, Class<T> type) {
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Field f : fields(type)) {
                if (row.containsKey(f.getName())) {
                    f.set(object, row.get(f.getName()));
                }
            }
            return object;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
