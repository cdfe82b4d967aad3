// Stand-in for the Baichuan trade SDK (not served): init has nothing remote to set up; it marks the
// SDK ready and reports success on the main thread.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    static volatile boolean initialized;

    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Init always succeeds here, while the Baichuan SDK can report a failed init
                // through onFailure.
                initialized = true;
                callback.onSuccess();
            }
        });
    }
}
