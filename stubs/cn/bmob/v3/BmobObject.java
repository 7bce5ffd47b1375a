package cn.bmob.v3;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * Stand-in for Bmob's SDK base class of stored objects. An object is a row of the table named
 * after its class (see Bmob): save inserts it, update writes its non-null fields and the values
 * given to setValue into the stored row.
 */
public class BmobObject implements Serializable {

    private String objectId;
    private String createdAt;
    private String updatedAt;
    private transient Map<String, Object> values;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getCreatedAt() {
        return createdAt;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setValue(String key, Object value) {
        if (values == null) {
            values = new HashMap<>();
        }
        if (value instanceof Date) {
            value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format((Date) value);
        }
        values.put(key, value);
    }

    public void save(SaveListener<String> listener) {
        if (!Bmob.online()) {
            Bmob.reply(listener, null, Bmob.offline());
            return;
        }
        insert();
        Bmob.save();
        Bmob.reply(listener, objectId, null);
    }

    /** Stores this object as a new row, with a new objectId and both dates now. */
    HashMap<String, Object> insert() {
        objectId = Bmob.newId();
        createdAt = updatedAt = Bmob.now();
        HashMap<String, Object> row = Bmob.toRow(this);
        Bmob.table(getClass()).put(objectId, row);
        return row;
    }

    public void update(String objectId, UpdateListener listener) {
        if (!Bmob.online()) {
            Bmob.reply(listener, null, Bmob.offline());
            return;
        }
        Map<String, HashMap<String, Object>> table = Bmob.table(getClass());
        HashMap<String, Object> row = table.remove(objectId);
        if (row == null) {
            Bmob.reply(listener, null, new BmobException("no object " + objectId));
            return;
        }
        Map<String, Object> changes = Bmob.toRow(this);
        changes.remove("objectId");
        changes.remove("createdAt");
        row.putAll(changes);
        if (values != null) {
            row.putAll(values);
        }
        row.put("updatedAt", Bmob.now());
        // Put back last: rows written later come first among equal sort keys (dates have seconds only).
        table.put(objectId, row);
        Bmob.save();
        Bmob.reply(listener, null, null);
    }
}
