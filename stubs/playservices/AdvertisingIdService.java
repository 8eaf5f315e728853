package playservices;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising identifier service, for the tests: the Binder a
 * bind to com.google.android.gms.ads.identifier.service.START gets. Transaction 1 answers with this
 * device's advertising id, made once for the stand-in.
 */
public final class AdvertisingIdService extends Binder {

    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Random for each instance here, whereas Play services keeps one id per device until the user
     * resets it.
     */
    private final String advertisingId = UUID.randomUUID().toString();

    public String advertisingId() {
        return advertisingId;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(advertisingId);
        return true;
    }
}
