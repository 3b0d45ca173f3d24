/*
 * A consumer thread over a PubSubTaskQueue. run blocks on takeTask and runs the tasks in order on
 * this one thread. It ends when a take returns null or after onStop.
 */
package cn.rongcloud.rtc.webrtc.task;

/**
 * Takes the queue's tasks one by one and runs each to its end, until onStop.
 */
public class TaskCustomerThread extends Thread {
    private final PubSubTaskQueue mQueue;
    /**
     * volatile, so a stop set from any thread is seen by the loop.
     */
    private volatile boolean mStopped;

    public TaskCustomerThread(PubSubTaskQueue queue) {
        super("PubSubTaskCustomer");
        mQueue = queue;
    }

    @Override
    public void run() {
        // The flag is checked only between tasks, so a stop takes effect after the current task
        // returns and before the next take.
        while (!mStopped) {
            PubSubTask task = mQueue.takeTask();
            // null: interrupted while waiting.
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /**
     * Every task is synchronous, so there is no unfinished task to wake after the queue is
     * cleared.
     */
    public void notifyTask() {
    }

    /**
     * Called from the last task, so the loop ends once it returns.
     */
    public void onStop() {
        mStopped = true;
    }
}
