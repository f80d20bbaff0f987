package com.xiaomi.channel.commonutils.misc;

/**
 * Posted with a delay by TaskDispatcher.enqueueDelayed: when it runs, the job goes into the
 * dispatcher's queue.
 */
class DelayedPost implements Runnable {
    private final TaskDispatcher dispatcher;
    private final TaskDispatcher.Job job;

    DelayedPost(TaskDispatcher dispatcher, TaskDispatcher.Job job) {
        this.dispatcher = dispatcher;
        this.job = job;
    }

    /**
     * This only queues the job; the dispatcher decides when it runs.
     */
    @Override
    public void run() {
        dispatcher.enqueue(job);
    }
}
