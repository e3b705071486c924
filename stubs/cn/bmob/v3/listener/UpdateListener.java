// Stand-in for the Bmob Android SDK (cn.bmob.v3, 3.8.12): the Bmob cloud is the game's server, so
// this package is a local store that keeps rows in memory for the whole process. Written for the
// project; only the members the project's code calls, plus BmobObject.save to put rows in.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/** Answer of BmobObject.update: null on success, else the error. Called on the main thread. */
public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
