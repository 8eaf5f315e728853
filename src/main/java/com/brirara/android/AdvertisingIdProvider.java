/*
 * Obtains the device advertising ID off the main thread. It tries the Play services client library
 * first, and falls back to binding the advertising ID service directly and reading the ID over a
 * raw Binder transaction. getAdvertisingId drives that order. The bound path blocks on a one-slot
 * queue until the service connection delivers its binder, then unbinds in every outcome. The
 * result is either a non-null holder or an IOException.
 */
package com.brirara.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

final class AdvertisingIdProvider {

    private static final Logger LOG = new Logger(AdvertisingIdProvider.class);

    /**
     * Immutable holder for the ID string. On the bound-service path the string is whatever the
     * service replied, which may be null.
     */
    static final class AdvertisingIdInfo {

        private final String advertisingId;

        AdvertisingIdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getAdvertisingId() {
            return advertisingId;
        }
    }

    /**
     * Hands the binder from the connection callback to the waiting caller: onServiceConnected
     * fills the queue and takeBinder blocks until it is filled.
     */
    private static final class BinderServiceConnection implements ServiceConnection {

        private AtomicBoolean bound = new AtomicBoolean(false);

        /**
         * Capacity one: a second connect before the first binder is taken makes put block.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue =
                new LinkedBlockingQueue<>(1);

        public IBinder takeBinder() throws InterruptedException {
            if (bound.compareAndSet(true, true)) {
                throw new IllegalStateException("Binder already consumed");
            }
            // Blocks with no timeout until onServiceConnected runs. That callback arrives on the
            // main thread, so this caller must not be on it.
            return binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException e) {
                LOG.error("Can't put service to queue", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Minimal hand-written client for the advertising ID service, issuing one transaction over the
     * raw binder.
     */
    private static final class AdvertisingIdServiceProxy implements IInterface {
        private IBinder binder;

        public AdvertisingIdServiceProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                // Writes the interface descriptor first, as the standard Binder stub protocol
                // expects before any arguments.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier." +
                        "internal.IAdvertisingIdService");
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows any exception the remote side wrote into the reply before the string is
                // read.
                reply.readException();
                id = reply.readString();
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
            return id;
        }
    }

    /**
     * Returns null, rather than throwing, when the library reports Play services unavailable or
     * unrepairable or yields no ID, so the caller can fall back. IOException passes through.
     */
    private AdvertisingIdInfo getIdFromGoogleApi(Context context) throws IOException {
        try {
            AdvertisingIdClient.Info advertisingIdInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (advertisingIdInfo != null) {
                String id = advertisingIdInfo.getId();
                if (id != null) {
                    return new AdvertisingIdInfo(id);
                }
            }
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            LOG.error("Cant get advertising ID wit google API", e);
        }
        return null;
    }

    private AdvertisingIdInfo getIdFromBoundService(Context context) throws IOException {
        try {
            // Requires the Play Store package to be installed before trying to bind; without it
            // the method fails with IOException.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("Google Play not found");
        }
        BinderServiceConnection binderServiceConnection = new BinderServiceConnection();
        final Intent advertisingIntent = new Intent(
                "com.google.android.gms.ads.identifier.service.START");
        // Restricts resolution of the action to the Play services package.
        advertisingIntent.setPackage("com.google.android.gms");
        try {
            boolean bindResult =
                    context.bindService(advertisingIntent, binderServiceConnection, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                AdvertisingIdServiceProxy advertisingIdServiceProxy =
                        new AdvertisingIdServiceProxy(binderServiceConnection.takeBinder());
                return new AdvertisingIdInfo(advertisingIdServiceProxy.getId());
            } else {
                LOG.debug("Can't bind to service for getting advertising ID");
            }
        } catch (InterruptedException | RemoteException e) {
            throw new IOException("Problem during connection to Google Play", e);
        } finally {
            // Runs on success, on failure and after a refused bind alike.
            context.unbindService(binderServiceConnection);
        }
        // Reached only when bindService returned false.
        throw new IOException("Google Play connection failed");
    }

    AdvertisingIdInfo getAdvertisingId(Context context) throws IOException {
        Looper looper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        // The bound-service fallback blocks waiting for a main-thread callback, so a call from the
        // main thread is refused up front.
        if (looper == mainLooper) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        AdvertisingIdInfo info = null;
        // The library is tried only when Play services reports SUCCESS. Any other status goes
        // straight to the bound service.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            info = getIdFromGoogleApi(context);
        }
        if (info == null) {
            info = getIdFromBoundService(context);
        }
        return info;
    }

}
