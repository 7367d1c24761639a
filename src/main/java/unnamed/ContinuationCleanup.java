/*
 * Clears the collector's job when the captured job completes, but only if no other job has
 * replaced it.
 */
package unnamed;

import kotlin.Unit;

public final class ContinuationCleanup implements ResultCallback {
    public final AppEntryCollector collector;
    public final JobHandle job;

    public ContinuationCleanup(AppEntryCollector appEntryCollector, JobHandle jobHandle) {
        this.collector = appEntryCollector;
        this.job = jobHandle;
    }

    @Override
    public final Object invoke(Object cause) {
        if (collector.job == job) {
            collector.job = null;
        }
        // The cause is ignored, and Unit is always returned.
        return Unit.INSTANCE;
    }
}
