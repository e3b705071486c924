/*
 * Keeps an int in memory as the value plus a random salt, next to a checksum string built from the
 * stored value and the salt. getValue rebuilds the string and returns the value minus the salt
 * when the strings match, or 0 when they differ. The plus and minus methods each return a new
 * object with a fresh salt.
 */
package com.bririnex.shurpg;

import java.util.Random;

public class ProtectedInt {

    private int value;
    private String checksum = null;
    private int salt;

    public ProtectedInt(int value) {
        if (checksum == null) {
            // 初始化时使用随机盐值生成 value 的校验和
            salt = new Random().nextInt(2990);
            this.value = value + salt;
            // value + salt and value * 2 may wrap for very large ints. getValue computes the
            // string the same way, though, so the check still matches, and value - salt wraps back
            // to the original input.
            checksum = "my" + (this.value * 2) + (salt * 3) + "mo";
        } else {
            // 每次对 value 的更改都基于当前的校验和进行验证
            String expectedChecksum = "my" + (this.value * 2) + (salt * 3) + "mo";
            if (!expectedChecksum.equals(this.checksum)) {
                // 数据被篡改，不执行更改操作
                return;
            }

            // 重新生成随机盐值并更新 value 和校验和
            salt = new Random().nextInt(2990);
            this.value = value + salt;
            checksum = "my" + (this.value * 2) + (salt * 3) + "mo";
        }
    }

    public int getValue() {
        // 验证数据是否被篡改
        String expectedChecksum = "my" + (value * 2) + (salt * 3) + "mo";
        if (expectedChecksum.equals(checksum)) {
            return value - salt;
        } else {
            // Returns 0 when the strings differ, the same as a stored 0.
            return 0;
        }
    }

    // 和一个int数进行相加
    public ProtectedInt plus(int add) {
        // 只有checkSum通过了，才能进行下面的加法
        ProtectedInt newProtecedInt = new ProtectedInt(this.getValue() + add);
        // The result is a new object with a fresh salt. This object is not changed, so callers
        // must keep the returned one.
        return newProtecedInt;
    }

    // 两个 ProtectedInt 相加
    public ProtectedInt plus(ProtectedInt other) {
        return new ProtectedInt(this.getValue() + other.getValue());
    }

    // 和一个int数进行相减
    public ProtectedInt minus(int subtract) {
        // 只有checkSum通过了，才能进行下面的减法
        ProtectedInt newProtecedInt = new ProtectedInt(this.getValue() - subtract);
        return newProtecedInt;
    }

    // 两个 ProtectedInt 相减
    public ProtectedInt minus(ProtectedInt other) {
        // Both values are read first. One that fails its check counts as 0, so 0 minus 5 gives -5.
        return new ProtectedInt(this.getValue() - other.getValue());
    }
}
