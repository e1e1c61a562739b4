// Stand-in for Minecraft's ThreadExecutor (net.minecraft.util.thread.ThreadExecutor): runs tasks on its own thread.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class class_1255<R extends Runnable> implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int runningTasks;

    /** getThread */
    protected abstract Thread method_3777();

    /** isOnThread */
    public boolean method_18854() {
        return Thread.currentThread() == method_3777();
    }

    @Override
    public void execute(Runnable task) {
        // As ReentrantThreadExecutor: a task sent from inside a running task waits for its turn.
        if (method_18854() && runningTasks == 0) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** runTasks: runs every queued task, including those queued meanwhile. */
    public void method_5383() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            runningTasks++;
            try {
                task.run();
            } finally {
                runningTasks--;
            }
        }
    }

    /** Runs {@code task} as a queued task (as the game's reload apply stage does), then the tasks it sent. */
    protected void runAsTask(Runnable task) {
        tasks.add(task);
        method_5383();
    }
}
