// Stand-in for the Bmob Android SDK (cn.bmob.v3, 3.8.12): the Bmob cloud is the game's server, so
// this package is a local store that keeps rows in memory for the whole process. Written for the
// project; only the members the project's code calls, plus BmobObject.save to put rows in.
package cn.bmob.v3;

import android.content.Context;

/** Entry point of the SDK. The store is local and process-wide, so there is nothing to connect. */
public final class Bmob {
    private Bmob() {
    }

    /** Accepts the application id as the SDK does; the local store needs no connection. */
    public static void initialize(Context context, String applicationId) {
    }
}
