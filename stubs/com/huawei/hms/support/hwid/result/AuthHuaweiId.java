// Stand-in for the outside sign-in result: an empty type, as no sign-in service runs here.
package com.huawei.hms.support.hwid.result;

/**
 * Empty in this stub, unlike HMS, whose AuthHuaweiId carries the signed-in account's details.
 */
public class AuthHuaweiId {
}
