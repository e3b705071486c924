// Stand-in for the Bmob Android SDK (cn.bmob.v3, 3.8.12): the Bmob cloud is the game's server, so
// this package is a local store that keeps rows in memory for the whole process. Written for the
// project; only the members the project's code calls, plus BmobObject.save to put rows in.
package cn.bmob.v3;

import cn.bmob.v3.listener.FindListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A query on one table. As in Bmob, the table is the type argument of the FindListener subclass
 * handed to findObjects; the conditions are column = value, all of which must hold.
 */
public class BmobQuery<T> {
    private final Map<String, Object> equalTo = new LinkedHashMap<>();

    public BmobQuery<T> addWhereEqualTo(String column, Object value) {
        equalTo.put(column, value);
        return this;
    }

    /** Finds the matching rows, in the order they were saved, and answers on the main thread. */
    public void findObjects(FindListener<T> listener) {
        LocalStore.find(new LinkedHashMap<>(equalTo), listener);
    }
}
