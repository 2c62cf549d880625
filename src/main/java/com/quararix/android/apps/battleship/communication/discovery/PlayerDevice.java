/*
 * Wraps either a Bluetooth or a WiFi device as one player endpoint that can be sent in Parcels and
 * Intents. Each constructor rejects null and sets only its own field, so exactly one of the two is
 * set. getAddress, getName and getDeviceType use the Bluetooth value when it is present and
 * otherwise the WiFi one. writeToParcel writes a type tag followed by the wrapped device, and
 * CREATOR reads the tag back to choose which constructor to call.
 */
package com.quararix.android.apps.battleship.communication.discovery;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.quararix.android.apps.battleship.communication.discovery.wifi.WiFiDevice;
import com.quararix.android.apps.battleship.model.Player;

public class PlayerDevice implements Parcelable {
    
    private static final int DEVICE_TYPE_BLUETOOTH = 0;
    /**
     * Only DEVICE_TYPE_BLUETOOTH is tested when reading; any other tag is read as a WiFi device.
     */
    private static final int DEVICE_TYPE_WIFI = 2;
    
    private BluetoothDevice bluetoothDevice;
    private WiFiDevice wifiDevice;
    
    public static final Parcelable.Creator<PlayerDevice> CREATOR = new Parcelable.Creator<PlayerDevice>() {
        
        public PlayerDevice createFromParcel(Parcel inputParcel) {
            
            PlayerDevice playerDevice = null;
            // The tag must be read first because writeToParcel writes it before the device.
            int deviceType = inputParcel.readInt();
            
            if (deviceType == DEVICE_TYPE_BLUETOOTH) {
                BluetoothDevice device = inputParcel.readParcelable(
                        PlayerDevice.class.getClassLoader());
                playerDevice = new PlayerDevice(device);
            } else {
                WiFiDevice device = inputParcel.readParcelable(
                        PlayerDevice.class.getClassLoader());
                playerDevice = new PlayerDevice(device);
            }
            
            return playerDevice;
        }

        public PlayerDevice[] newArray(int size) {
            return new PlayerDevice[size];
        }
    };

    public PlayerDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            throw new IllegalArgumentException("Bluetooth device should not be null");
        }
        this.bluetoothDevice = bluetoothDevice;
    }

    public PlayerDevice(WiFiDevice wifiDevice) {
        if (wifiDevice == null) {
            throw new IllegalArgumentException("WiFi device should not be null");
        }
        this.wifiDevice = wifiDevice;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors.
        return 0;
    }
    
    public String getAddress() {
        // Never null-checks wifiDevice because the constructors guarantee it is set whenever
        // bluetoothDevice is null.
        return bluetoothDevice != null ? bluetoothDevice.getAddress() : wifiDevice.getAddress();
    }
    
    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
    
    public Player.Type getDeviceType() {
        return bluetoothDevice != null ? Player.Type.BLUETOOTH : Player.Type.WIFI;
    }
    
    public String getName() {
        return bluetoothDevice != null ? bluetoothDevice.getName() : wifiDevice.getName();
    }
    
    public WiFiDevice getWifiDevice() {
        return wifiDevice;
    }

    @Override
    public void writeToParcel(Parcel destParcel, int flags) {
        // The order here, tag then device, must match what createFromParcel reads.
        if (bluetoothDevice != null) {
            destParcel.writeInt(DEVICE_TYPE_BLUETOOTH);
            destParcel.writeParcelable(bluetoothDevice, flags);
        } else {
            destParcel.writeInt(DEVICE_TYPE_WIFI);
            destParcel.writeParcelable(wifiDevice, flags);
        }
    }
    
}
