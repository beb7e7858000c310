/*
 * Runs jobs one at a time in FIFO order. enqueue makes this executor each job's listener and
 * starts a job only when none is active. Each job is started on a pool that has a single worker
 * thread.
 */
package vast;

import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SerialExecutor implements Job.JobListener
{
    public final ArrayDeque<Job> queue = new ArrayDeque<Job>();

    public Job active = null;

    public final ThreadPoolExecutor executor;

    public SerialExecutor()
    {
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        // One core thread, one maximum thread and an unbounded queue mean submitted tasks run one
        // after another.
        executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue);
    }

    public final void enqueue(Job job)
    {
        job.listener = this;
        queue.add(job);
        // While a job is active the new job only waits; it starts when scheduleNext runs again.
        if (active == null)
        {
            scheduleNext();
        }
    }

    // Starts the next queued job, if any; jobs run one at a time.
    public final void scheduleNext()
    {
        // An empty queue sets active to null, so the next enqueue starts its job at once.
        active = queue.poll();
        if (active != null)
        {
            active.start(executor);
        }
    }
}
