/*
 * Tests the engine's state machine on its own. It builds a bare RTCEngineImpl through the private
 * constructor and installs two TestStates that log every enter, exit and handled message. It
 * queues a fixed run of messages behind a gate and then compares the log with the expected order.
 * Message 4 counts down the done latch on the engine thread, and the test thread waits on that
 * latch before reading the log, so the log is complete when it is compared.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The machine's rules, on an engine of its own with two test states: A defers 1, clears on 2 and
 * goes to B on 3; B logs 1, goes back to A on 3 and ends the run on 4.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineStateMachineTest {
    /**
     * Written on the engine thread and read on the test thread, hence a copy-on-write list.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);

    /**
     * What the state does depends on its name. Both states switch on 3 and finish on 4. B logs
     * every other message, while A defers 1 and clears its deferred messages on anything else.
     */
    private class TestState extends AbstractBaseState {
        final String name;
        TestState other;

        TestState(RTCEngineImpl engine, String name) {
            super(engine);
            this.name = name;
        }

        @Override
        public void enter() {
            log.add("enter " + name);
        }

        @Override
        public void exit() {
            log.add("exit " + name);
        }

        @Override
        protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
            if (msg.what == 3) {
                transitionTo(other);
                // Logged after transitionTo to show that the switch has not happened yet: while
                // the handler runs, the current state is still this one.
                log.add(name + " asked for " + other.name + ", current " + getCurrentState().getName());
            } else if (msg.what == 4) {
                done.countDown();
            } else if (name.equals("B")) {
                log.add("B got " + obj.getData());
            } else if (msg.what == 1) {
                // Deferred messages are replayed once the next transition completes, ahead of any
                // message still waiting in the queue.
                mEngine.deferMessage(msg);
            } else {
                // Clearing drops every deferred message, so a deferred message that is cleared is
                // never delivered to any state.
                mEngine.clearDeferredMessage();
            }
            return true;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    @Test
    public void transitionsAfterTheHandlerAndReplaysDeferredMessagesFirstUnlessCleared() throws Exception {
        Constructor<RTCEngineImpl> constructor = RTCEngineImpl.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        RTCEngineImpl engine = constructor.newInstance();
        // The engine thread and the "RTCCallback" thread end with the test.
        try {
            TestState a = new TestState(engine, "A");
            TestState b = new TestState(engine, "B");
            a.other = b;
            b.other = a;
            // Every message is queued while the engine thread waits, so the queue order is fixed.
            CountDownLatch gate = new CountDownLatch(1);
            // This first task blocks the engine thread until the gate opens, so none of the
            // messages below is handled while they are still being queued.
            engine.getHandler().post(() -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            // Asked for outside a handler, the transition happens after the next message (0, which the
            // first state does not handle).
            engine.transitionTo(a);
            engine.sendMessage(0);
            engine.sendMessage(1, "a");
            engine.sendMessage(1, "b");
            engine.sendMessage(3);
            engine.sendMessage(1, "c");
            engine.sendMessage(3);
            engine.sendMessage(1, "d");
            engine.sendMessage(2);
            engine.sendMessage(3);
            engine.sendMessage(1, "e");
            engine.sendMessage(4);
            // Expected trace: A is entered after 0, and a and b are deferred. The first 3 moves to
            // B, which replays a and b before c. The second 3 returns to A, which defers d, but 2
            // then clears it. The third 3 moves to B, which logs e, and 4 opens the latch.
            gate.countDown();

            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals(Arrays.asList("enter A",
                    "A asked for B, current A", "exit A", "enter B", "B got a", "B got b", "B got c",
                    "B asked for A, current B", "exit B", "enter A",
                    "A asked for B, current A", "exit A", "enter B", "B got e"), log);
            // Message 4 makes no transition, so B is still current.
            assertSame(b, engine.getCurrentState());
        } finally {
            // quitSafely lets messages already due run before each looper stops, freeing both
            // threads.
            engine.getHandler().getLooper().quitSafely();
            engine.mCallbackHandler.getLooper().quitSafely();
        }
    }
}
