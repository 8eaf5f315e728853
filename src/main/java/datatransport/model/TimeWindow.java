/*
 * Immutable protobuf-annotated time window, start under tag 1 and end under tag 2, created through
 * a Builder.
 */
package datatransport.model;

import com.google.firebase.encoders.proto.Protobuf;

public final class TimeWindow {

    private static final TimeWindow DEFAULT = TimeWindow.builder().build();

    private final long start;
    private final long end;

    TimeWindow(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /** Start time window. */
    @Protobuf(tag = 1)
    public long getStart() {
        return start;
    }

    /** End time window. */
    @Protobuf(tag = 2)
    public long getEnd() {
        return end;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private long start = 0L;
        /**
         * Both bounds default to zero, so a bare build, as for DEFAULT, gives a window from zero
         * to zero.
         */
        private long end = 0L;

        Builder() {}

        public Builder setStart(long value) {
            this.start = value;
            return this;
        }

        public Builder setEnd(long endMS) {
            this.end = endMS;
            return this;
        }

        /**
         * Takes the bounds as set, in any order of setter calls, without comparing them.
         */
        public TimeWindow build() {
            return new TimeWindow(start, end);
        }
    }
}
