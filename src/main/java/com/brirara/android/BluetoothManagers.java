/*
 * Fetches the Bluetooth system service from the given context and casts it to BluetoothManager.
 */
package com.brirara.android;

import android.bluetooth.BluetoothManager;
import android.content.Context;

final class BluetoothManagers {
    static BluetoothManager getBluetoothManager(Context context){
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }
}
