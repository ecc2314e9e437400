// Stand-in for the outside resource helper: it looks resources up by name in the context's package.
package com.huawei.hms.utils;

import android.content.Context;

public class ResourceLoaderUtil {

    private static Context mContext;

    public static Context getmContext() {
        return mContext;
    }

    public static void setmContext(Context context) {
        mContext = context;
    }

    public static int getStringId(String name) {
        return mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
    }
}
