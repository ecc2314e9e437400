// Stand-in for the outside argument checker.
package com.huawei.hms.utils;

public class Checker {

    public static <T> T checkNonNull(T object) {
        if (object == null) {
            throw new NullPointerException("must not refer to a null object");
        }
        return object;
    }
}
