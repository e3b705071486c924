// Stand-in for the Bmob Android SDK (cn.bmob.v3, 3.8.12): the Bmob cloud is the game's server, so
// this package is a local store that keeps rows in memory for the whole process. Written for the
// project; only the members the project's code calls, plus BmobObject.save to put rows in.
package cn.bmob.v3;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * A row. The table is the subclass's simple name and the columns are its declared instance
 * fields, as in Bmob. Answers arrive through the listeners on the main thread.
 */
public class BmobObject {
    String objectId;

    public String getObjectId() {
        return objectId;
    }

    /**
     * Adds this object as a new row of its table. Every non-null field is written (primitive
     * fields always are). The new object id is set on this object at once and passed to the
     * listener.
     */
    public void save(SaveListener<String> listener) {
        LocalStore.save(this, listener);
    }

    /**
     * Writes this object's non-null fields (primitive fields always are) into the row with the
     * given object id; the row's other columns keep their values. An unknown id gives the
     * listener a BmobException (101).
     */
    public void update(String objectId, UpdateListener listener) {
        LocalStore.update(this, objectId, listener);
    }
}
