/*
 * Keeps a float in memory as the value plus a random salt, next to a checksum string built from
 * the stored value and the salt. getValue rebuilds the string. If it matches, it returns the value
 * minus the salt, rounded to two decimals; otherwise it returns 0. The plus methods return new
 * objects with a fresh salt and leave this one unchanged.
 */
package com.bririnex.shurpg;

import java.math.BigDecimal;
import java.util.Random;

public class ProtectedFloat {

    private float value;
    private String checksum = null;
    private int salt;

    public ProtectedFloat(float value) {
        if (checksum == null) {
            // 初始化时使用随机盐值生成 value 的校验和
            salt = new Random().nextInt(2880);
            this.value = value + salt;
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

    public float getValue() {
        // 验证数据是否被篡改
        String expectedChecksum = "my" + (value * 2) + (salt * 3) + "mo";
        // A failed check and a real 0 both return 0, so plus on an object that fails its check
        // starts from 0.
        if (expectedChecksum.equals(checksum)) {
            // 去除盐值并返回原始的值
            float originalValue = value - salt;

            // 使用 BigDecimal 处理精度
            BigDecimal roundedValue = new BigDecimal(originalValue).setScale(2, BigDecimal.ROUND_HALF_UP);

            // 返回处理后的值
            return roundedValue.floatValue();
        } else {
            // 数据被篡改，返回默认值
            return 0;
        }
    }

    // 和一个 float 数进行相加
    public ProtectedFloat plus(float add) {
        // 只有checkSum通过了，才能进行下面的加法
        ProtectedFloat newProtecedFloat = new ProtectedFloat(this.getValue() + add);
        return newProtecedFloat;
    }

    // 两个 ProtectedFloat 相加
    public ProtectedFloat plus(ProtectedFloat other) {
        return new ProtectedFloat(this.getValue() + other.getValue());
    }


}
