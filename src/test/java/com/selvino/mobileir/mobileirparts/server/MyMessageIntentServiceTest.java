/*
 * Builds a push message intent with the Aliyun SDK's receive action and extra keys and delivers it
 * to MyMessageIntentService. It then checks that the message override logs one line under the tag
 * MyMessageReceiver holding both the title and the content.
 */
package com.selvino.mobileir.mobileirparts.server;

import android.content.Intent;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyMessageIntentServiceTest {

    @Test
    public void aPushMessageReachesItsOverride() {
        Intent push = new Intent(AliyunMessageIntentService.ACTION_RECEIVE)
                .putExtra(AliyunMessageIntentService.EXTRA_TYPE, "message")
                .putExtra(AliyunMessageIntentService.EXTRA_TITLE, "firmware")
                .putExtra(AliyunMessageIntentService.EXTRA_CONTENT, "v2 ready");
        Robolectric.buildService(MyMessageIntentService.class, push).create().startCommand(0, 1);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyMessageReceiver");
        // Exactly one entry, so one start command leads to the message being handled once.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.contains("firmware") && logs.get(0).msg.contains("v2 ready"));
    }
}
