// Stand-in for the outside analytics client: it logs the entry and gives it a new transaction id.
package com.huawei.hms.support.hianalytics;

import android.content.Context;

import com.huawei.hms.support.log.HMSLog;

import java.util.UUID;

public class HiAnalyticsClient {

    /**
     * This stub only logs; the HMS client also reports the entry to analytics.
     */
    public static String reportEntry(Context context, String apiName, String version) {
        String transactionId = UUID.randomUUID().toString();
        HMSLog.i("HiAnalyticsClient", "entry " + apiName + " (" + version + "): " + transactionId);
        return transactionId;
    }
}
