/*
 * Answers RongIM's location requests. The result callback is stored on the shared DemoContext
 * instance, where it outlives this call, and then SOSOLocationActivity is started.
 */
package com.chat.RongCloud;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongIM;

public class LocationProvider implements RongIM.LocationProvider {

    /**
     * 开始地理定位
     *
     * @param context  Android上下文
     * @param callback 定位结果的回调
     */
    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
        DemoContext.getInstance().setLastLocationCallback(callback);

        Intent intent = new Intent(context, SOSOLocationActivity.class);
        // The given context need not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
