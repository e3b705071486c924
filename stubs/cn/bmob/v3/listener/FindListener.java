// Stand-in for the Bmob Android SDK (cn.bmob.v3, 3.8.12): the Bmob cloud is the game's server, so
// this package is a local store that keeps rows in memory for the whole process. Written for the
// project; only the members the project's code calls, plus BmobObject.save to put rows in.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

/** Answer of BmobQuery.findObjects: the rows found, or the error. Called on the main thread. */
public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
