/*
 * Checks that LogRequest.toByteArray writes each set field under its tag, in tag order, with each
 * nested builder written as its own embedded message, and that a request with no fields set writes
 * no bytes at all.
 */
package datatransport.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class LogRequestTest {

    /**
     * Takes ints so the table can mix values above 0x7F with chars; the cast keeps the low eight
     * bits, so 0xE8 becomes the byte -24.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void encodesEveryFieldUnderItsTag() {
        LogRequest request = LogRequest.builder()
                .setTimeWindow(TimeWindow.builder().setStart(1000).setEnd(2000).build())
                .addLogEvent(DroppedEvents.builder().setReason("cache")
                        .setEvents(Collections.singletonList(LogEventDropped.newBuilder()
                                .setEventsDroppedCount(5).setReason(LogEventDropped.Reason.CACHE_FULL).build()))
                        .build())
                .addLogEvent(DroppedEvents.builder().setReason("none").build())
                .setClientInfo(ClientInfo.builder()
                        .setClientTimestamps(ClientTimestamps.builder().setStartMillis(10).setEndMillis(20).build())
                        .build())
                .setLogSource("app")
                .build();

        byte[] expected = bytes(
                // 1: time window {1: 1000, 2: 2000}
                0x0A, 0x06, 0x08, 0xE8, 0x07, 0x10, 0xD0, 0x0F,
                // 2: {1: "cache", 2: {1: 5, 3: CACHE_FULL}}
                0x12, 0x0D, 0x0A, 0x05, 'c', 'a', 'c', 'h', 'e', 0x12, 0x04, 0x08, 0x05, 0x18, 0x02,
                // 2: {1: "none"}
                0x12, 0x06, 0x0A, 0x04, 'n', 'o', 'n', 'e',
                // 3: client info {1: timestamps {1: 10, 2: 20}}
                0x1A, 0x06, 0x0A, 0x04, 0x08, 0x0A, 0x10, 0x14,
                // 4: "app"
                0x22, 0x03, 'a', 'p', 'p');
        // Comparing the Arrays.toString forms makes a failure print both arrays in full.
        assertEquals(Arrays.toString(expected), Arrays.toString(request.toByteArray()));
    }

    @Test
    public void anEmptyRequestHasNoBytes() {
        assertArrayEquals(new byte[0], LogRequest.builder().build().toByteArray());
    }
}
