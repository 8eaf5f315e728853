/*
 * Immutable protobuf-annotated value holding one optional ClientTimestamps message under tag 1,
 * created through its Builder.
 */
package datatransport.model;

import com.google.firebase.encoders.proto.Protobuf;

public final class ClientInfo {

    private static final ClientInfo DEFAULT =
            ClientInfo.builder().build();

    private final ClientTimestamps clientTimestamps;

    ClientInfo(ClientTimestamps clientTimestamps) {
        this.clientTimestamps = clientTimestamps;
    }

    @Protobuf(tag = 1)
    public ClientTimestamps getClientTimestamps() {
        return clientTimestamps;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Stays null unless set, so build without a setter yields info with no timestamps, as
         * DEFAULT does.
         */
        private ClientTimestamps clientTimestamps = null;

        Builder() {}

        public Builder setClientTimestamps(ClientTimestamps value) {
            this.clientTimestamps = value;
            return this;
        }

        public ClientInfo build() {
            return new ClientInfo(clientTimestamps);
        }
    }

}
