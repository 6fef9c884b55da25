package rx;

/**
 * Stand-in for rx.Scheduler under its shortened name e_2: a scheduler that hands its work to the
 * real scheduler it wraps.
 */
public class e_2 extends Scheduler {
    private final Scheduler scheduler;

    public e_2(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Worker createWorker() {
        return scheduler.createWorker();
    }
}
