// Stand-in for android.support.v4.content.ContextCompat (support library 23+), which the served
// com.google.android:support-v4:r7 jar lacks. Written for the project; only the members the
// project's code calls.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/** Helpers for Context. */
public final class ContextCompat {
    private ContextCompat() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
