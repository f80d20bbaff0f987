/*
 * Runs Job objects one at a time on a single background thread, which is created on the first
 * enqueue. Around each job it posts messages to a handler bound to the main looper. Delayed jobs
 * are scheduled on that handler through DelayedPost. The worker thread and the handler share
 * currentJob and stopped; both are volatile, so each thread sees the other's writes.
 */
package com.xiaomi.channel.commonutils.misc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.channel.commonutils.logger.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TaskDispatcher {
    /**
     * Polls with a one-second timeout, so the loop rechecks stopped about once a second even when
     * the queue is empty.
     */
    private class QueueWorker extends Thread {
        private final LinkedBlockingQueue<Job> queue;

        public QueueWorker() {
            super("PackageProcessor");
            queue = new LinkedBlockingQueue<Job>();
        }

        public void enqueue(Job job) {
            queue.add(job);
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    currentJob = queue.poll(1, TimeUnit.SECONDS);
                    if (currentJob != null) {
                        // what 0: job is about to run, what 1: job has run
                        Message msg = handler.obtainMessage(0, currentJob);
                        handler.sendMessage(msg);
                        currentJob.execute();
                        msg = handler.obtainMessage(1, currentJob);
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    Logger.log(e);
                }
            }
        }
    }

    public static abstract class Job {

        public void onStart() {

        }

        public abstract void execute();


        public void onFinish() {

        }
    }
    private final boolean daemon;


    private Handler handler = null;
    private volatile Job currentJob;
    private volatile boolean stopped = false;
    private QueueWorker worker;

    public TaskDispatcher() {
        this(false);

    }

    public TaskDispatcher(boolean daemon) {
        handler = new ResultHandler(this, Looper.getMainLooper());

        this.daemon = daemon;
    }
    public synchronized void enqueue(Job job) {
        // Synchronized so that concurrent first calls create and start only one worker; the daemon
        // flag must be set before start.
        if (worker == null) {
            worker = new QueueWorker();
            worker.setDaemon(daemon);
            worker.start();
        }

        worker.enqueue(job);
    }


    public void enqueueDelayed(Job job, long delay) {
        handler.postDelayed(new DelayedPost(this, job), delay);

    }
}
