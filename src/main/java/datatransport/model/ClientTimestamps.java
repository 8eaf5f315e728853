/*
 * Immutable protobuf-annotated pair of longs, start under tag 1 and end under tag 2, created
 * through a Builder whose fields default to zero.
 */
package datatransport.model;

import com.google.firebase.encoders.proto.Protobuf;

public final class ClientTimestamps {

    /**
     * Built once with both fields at zero.
     */
    private static final ClientTimestamps DEFAULT =
            ClientTimestamps.builder().build();

    private final long startMillis;
    private final long endMillis;

    ClientTimestamps(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Protobuf(tag = 1)
    public long getStartMillis() {
        return startMillis;
    }

    @Protobuf(tag = 2)
    public long getEndMillis() {
        return endMillis;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private long startMillis = 0L;
        private long endMillis = 0L;

        Builder() {}

        public Builder setEndMillis(long value) {
            this.endMillis = value;
            return this;
        }

        public Builder setStartMillis(long value) {
            this.startMillis = value;
            return this;
        }

        /**
         * Setters may be called in any order or skipped. build copies both values as they stand
         * and does not compare them.
         */
        public ClientTimestamps build() {
            return new ClientTimestamps(startMillis, endMillis);
        }
    }
}
