package com.xiaomi.channel.commonutils.misc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a TaskDispatcher job's callbacks on the looper given: what 0 (the job is about to run)
 * calls onStart, what 1 (the job has run) calls onFinish.
 */
class ResultHandler extends Handler {
    /**
     * The dispatcher argument is not kept. Only the looper decides which thread the callbacks run
     * on.
     */
    ResultHandler(TaskDispatcher dispatcher, Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a Job. Any what other than 0 or 1 is ignored.
        TaskDispatcher.Job job = (TaskDispatcher.Job) msg.obj;
        if (msg.what == 0) {
            job.onStart();
        } else if (msg.what == 1) {
            job.onFinish();
        }
    }
}
