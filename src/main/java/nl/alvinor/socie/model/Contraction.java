package nl.alvinor.socie.model;

public class Contraction {
    private long duration;
    private long interval;

    public long getDuration() {
        return duration;
    }

    public long getInterval() {
        return interval;
    }
}
