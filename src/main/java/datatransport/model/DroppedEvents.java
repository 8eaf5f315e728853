/*
 * Immutable protobuf-annotated record of a reason string (tag 1) and a list of LogEventDropped
 * entries (tag 2). It is created through a Builder that defaults to an empty reason and an empty
 * list.
 */
package datatransport.model;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.firebase.encoders.proto.Protobuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DroppedEvents {

    private static final DroppedEvents DEFAULT =
            DroppedEvents.builder().build();

    private final String reason;
    private final List<LogEventDropped> events;

    DroppedEvents(String reason, List<LogEventDropped> events) {
        this.reason = reason;
        this.events = events;
    }

    @Protobuf(tag = 1)
    public String getReason() {
        return reason;
    }

    @Protobuf(tag = 2)
    public List<LogEventDropped> getEvents() {
        return events;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String reason = "";
        private List<LogEventDropped> events = new ArrayList<>();

        Builder() {}

        /**
         * Keeps the caller's list itself; passing null makes build throw NullPointerException from
         * Collections.unmodifiableList.
         */
        public Builder setEvents(List<LogEventDropped> value) {
            this.events = value;
            return this;
        }

        public Builder setReason(String value) {
            this.reason = value;
            return this;
        }

        public DroppedEvents build() {
            // Wraps rather than copies the list, so later changes to the list handed to setEvents
            // show through the built object.
            return new DroppedEvents(reason, Collections.unmodifiableList(events));
        }
    }
}
