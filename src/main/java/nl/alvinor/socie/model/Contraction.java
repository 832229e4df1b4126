/*
 * Immutable pair of a contraction's duration and interval, fixed in the constructor and read
 * through getters.
 */
package nl.alvinor.socie.model;

public class Contraction {
    private long duration;
    private long interval;

    public Contraction(long duration, long interval) {
        this.duration = duration;
        this.interval = interval;
    }

    public long getDuration() {
        return duration;
    }

    public long getInterval() {
        return interval;
    }
}
