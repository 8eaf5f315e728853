/*
 * Immutable top-level request carrying a time window, a repeated DroppedEvents field, client info
 * and a log source string under protobuf tags 1 to 4. It is assembled by a Builder and serialised
 * by toByteArray through ProtoEncoder. Unset message fields stay null, the list starts empty and
 * the source starts as an empty string.
 */
package datatransport.model;

import encoding.ProtoEncoder;

import com.google.firebase.encoders.proto.Protobuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogRequest {

    private static final LogRequest DEFAULT =
            LogRequest.builder().build();

    private final TimeWindow timeWindow;
    private final List<DroppedEvents> logEvents;
    private final ClientInfo clientInfo;
    private final String logSource;

    LogRequest(TimeWindow timeWindow, List<DroppedEvents> logEvents, ClientInfo clientInfo, String logSource) {
        this.timeWindow = timeWindow;
        this.logEvents = logEvents;
        this.clientInfo = clientInfo;
        this.logSource = logSource;
    }

    @Protobuf(tag = 1)
    public TimeWindow getTimeWindow() {
        return timeWindow;
    }

    @Protobuf(tag = 2)
    public List<DroppedEvents> getLogEvents() {
        return logEvents;
    }

    @Protobuf(tag = 3)
    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    @Protobuf(tag = 4)
    public String getLogSource() {
        return logSource;
    }

    public byte[] toByteArray() {
        return ProtoEncoder.encode(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private TimeWindow timeWindow = null;
        private List<DroppedEvents> logEvents = new ArrayList<>();
        private ClientInfo clientInfo = null;
        private String logSource = "";

        Builder() {}

        public Builder setClientInfo(ClientInfo value) {
            this.clientInfo = value;
            return this;
        }

        public Builder setTimeWindow(TimeWindow value) {
            this.timeWindow = value;
            return this;
        }

        public Builder setLogSource(String value) {
            this.logSource = value;
            return this;
        }

        /**
         * Appends in call order; events keep that order in the built request.
         */
        public Builder addLogEvent(DroppedEvents value) {
            logEvents.add(value);
            return this;
        }

        public LogRequest build() {
            // The built list is a read-only view of this builder's list, not a copy, so events
            // added after build also appear in requests already built.
            return new LogRequest(timeWindow, Collections.unmodifiableList(logEvents), clientInfo, logSource);
        }
    }
}
