// Stand-in for the Bmob Android SDK (cn.bmob.v3, 3.8.12): the Bmob cloud is the game's server, so
// this package is a local store that keeps rows in memory for the whole process. Written for the
// project; only the members the project's code calls, plus BmobObject.save to put rows in.
package cn.bmob.v3.exception;

/** An error answer of the store: a Bmob error code and its message (getMessage). */
public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
