/*
 * Empty Android service; onBind returns null, so no client can bind to it.
 */
package com.valsanex.birthday;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyService extends Service {
    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
