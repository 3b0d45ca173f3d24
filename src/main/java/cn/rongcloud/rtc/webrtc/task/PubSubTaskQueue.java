/*
 * A FIFO task queue with one consumer: the TaskCustomerThread made in the field initializer starts
 * as soon as the queue is constructed. offerTask attaches that consumer to each task and enqueues
 * it without blocking, since LinkedBlockingQueue is unbounded. takeTask blocks until a task is
 * available. stop drops all pending tasks and enqueues one final task that stops the consumer and
 * then runs the caller's Runnable.
 */
package cn.rongcloud.rtc.webrtc.task;

import cn.rongcloud.rtc.base.DataResult;

import java.util.concurrent.LinkedBlockingQueue;

public class PubSubTaskQueue {
    private static final String TAG = PubSubTaskQueue.class.getSimpleName();
    private LinkedBlockingQueue<PubSubTask> mTasks = new LinkedBlockingQueue<>();

    private TaskCustomerThread mTaskCustomer = new TaskCustomerThread(this);

    public PubSubTaskQueue() {
        mTaskCustomer.start();
    }

    public void init() {}

    public void offerTask(PubSubTask task) {
        task.setCustomer(mTaskCustomer);
        mTasks.offer(task);
    }

    protected PubSubTask takeTask() {
        try {
            // Blocks with no timeout. On interrupt it restores the thread's interrupt flag and
            // returns null, so the caller must handle a null task.
            return mTasks.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return null;
    }

    public void clearTask() {
        mTasks.clear();
        // Tells the consumer after the queue is emptied; tasks already taken are not affected.
        mTaskCustomer.notifyTask();
    }

    public void stop(Runnable runnable) {
        // Clearing first means the stop task is not delayed by pending work, though a task offered
        // from another thread after the clear can still be queued ahead of it.
        clearTask();
        // Final task: stops the consumer thread, then runs the given callback
        offerTask(new PubSubTask(null) {
            @Override
            protected DataResult handleTask() {
                mTaskCustomer.onStop();
                if (runnable != null) {
                    runnable.run();
                }
                return null;
            }
        });
    }
}
