/*
 * Turns the datatransport.model request classes into protobuf bytes with ProtobufEncoder. Each
 * class gets a hand-written ObjectEncoder that adds its getters against FieldDescriptors carrying
 * an @Protobuf tag. A single encoder, built when the class loads, serves every encode call. Nested
 * values, such as a LogRequest's ClientInfo and that ClientInfo's ClientTimestamps, are encoded by
 * the same encoder, so every nested type must be registered here or come from the configured
 * transport-runtime encoders.
 */
package encoding;

import com.google.android.datatransport.runtime.AutoProtoEncoderDoNotUseEncoder;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.ProtobufEncoder;

import datatransport.model.ClientInfo;
import datatransport.model.ClientTimestamps;
import datatransport.model.DroppedEvents;
import datatransport.model.LogRequest;
import datatransport.model.TimeWindow;

/**
 * Protobuf wire bytes of the datatransport.model classes. @Protobuf is not kept at run time, so
 * each field is described here with the tag its getter's annotation gives.
 */
public final class ProtoEncoder {

    /**
     * Tags are numbered per message, so descriptors of different classes may share a tag, as
     * WINDOW_START and DROPPED_REASON both use 1.
     */
    private static final FieldDescriptor WINDOW_START = field("start", 1);
    private static final FieldDescriptor WINDOW_END = field("end", 2);
    private static final FieldDescriptor DROPPED_REASON = field("reason", 1);
    private static final FieldDescriptor DROPPED_EVENTS = field("events", 2);
    private static final FieldDescriptor CLIENT_TIMESTAMPS = field("clientTimestamps", 1);
    private static final FieldDescriptor TIMESTAMPS_START = field("startMillis", 1);
    private static final FieldDescriptor TIMESTAMPS_END = field("endMillis", 2);
    private static final FieldDescriptor REQUEST_TIME_WINDOW = field("timeWindow", 1);
    private static final FieldDescriptor REQUEST_LOG_EVENTS = field("logEvents", 2);
    private static final FieldDescriptor REQUEST_CLIENT_INFO = field("clientInfo", 3);
    private static final FieldDescriptor REQUEST_LOG_SOURCE = field("logSource", 4);

    /**
     * configureWith adds the encoders transport-runtime registers, so the nested types it covers
     * need no registration here.
     */
    private static final ProtobufEncoder ENCODER = ProtobufEncoder.builder()
            // transport-runtime's own encoders, LogEventDropped's among them
            .configureWith(AutoProtoEncoderDoNotUseEncoder.CONFIG)
            .registerEncoder(TimeWindow.class, (TimeWindow value, ObjectEncoderContext ctx) -> {
                ctx.add(WINDOW_START, value.getStart());
                ctx.add(WINDOW_END, value.getEnd());
            })
            .registerEncoder(DroppedEvents.class, (DroppedEvents value, ObjectEncoderContext ctx) -> {
                ctx.add(DROPPED_REASON, value.getReason());
                ctx.add(DROPPED_EVENTS, value.getEvents());
            })
            .registerEncoder(ClientInfo.class, (ClientInfo value, ObjectEncoderContext ctx) ->
                    ctx.add(CLIENT_TIMESTAMPS, value.getClientTimestamps()))
            .registerEncoder(ClientTimestamps.class, (ClientTimestamps value, ObjectEncoderContext ctx) -> {
                ctx.add(TIMESTAMPS_START, value.getStartMillis());
                ctx.add(TIMESTAMPS_END, value.getEndMillis());
            })
            .registerEncoder(LogRequest.class, (LogRequest value, ObjectEncoderContext ctx) -> {
                ctx.add(REQUEST_TIME_WINDOW, value.getTimeWindow());
                ctx.add(REQUEST_LOG_EVENTS, value.getLogEvents());
                ctx.add(REQUEST_CLIENT_INFO, value.getClientInfo());
                ctx.add(REQUEST_LOG_SOURCE, value.getLogSource());
            })
            .build();

    private ProtoEncoder() {
    }

    /**
     * The name is only a label; the tag in the AtProtobuf property sets the field number written
     * to the wire.
     */
    private static FieldDescriptor field(String name, int tag) {
        return FieldDescriptor.builder(name).withProperty(AtProtobuf.builder().tag(tag).build()).build();
    }

    public static byte[] encode(Object value) {
        // Any registered type can be passed, not only LogRequest.
        return ENCODER.encode(value);
    }
}
