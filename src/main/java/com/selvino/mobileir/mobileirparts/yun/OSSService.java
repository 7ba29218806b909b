package com.selvino.mobileir.mobileirparts.yun;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that uploads new album files to the cloud album. In this form it only keeps the
 * running instance in inst, which the album and the settings test and stop; the upload itself
 * comes with the cloud album.
 */
public class OSSService extends Service {
    public static OSSService inst;

    @Override
    public void onCreate() {
        super.onCreate();
        inst = this;
    }

    @Override
    public void onDestroy() {
        inst = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
