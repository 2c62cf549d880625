/*
 * Holds a discovered Wi-Fi peer as an "ip:port" address and a display name, and carries it between
 * Android components as a Parcelable.
 */
package com.quararix.android.apps.battleship.communication.discovery.wifi;

import android.os.Parcel;
import android.os.Parcelable;

//*******************************************************//
//Данные об обнаруженных устройствах. 
//*******************************************************//
public class WiFiDevice implements Parcelable {

	private String address;
	private String name; 

	public WiFiDevice(String address, String name) {
		this.address = address;
		this.name = name; 
	}

	public String getAddress() {
		return address;
	}
	public String getIp() {
		return address != null ? address.substring(0, address.indexOf(":")) : null;
	}
	public String getName() {
		return name;
	}
	public int getPort(){
		String port = address.substring(address.indexOf(":")+1, address.length());
		return Integer.parseInt(port);
	}

	public void setAddress(String address) {
		this.address = address;
	}
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel destParcel, int flags) {
		destParcel.writeString(address);
		destParcel.writeString(name); 
	}

	public static final Parcelable.Creator<WiFiDevice> CREATOR = new Parcelable.Creator<WiFiDevice>() {
		public WiFiDevice createFromParcel(Parcel in) {
			// Reads the fields in the same order writeToParcel wrote them, address then name; the
			// two must stay in step.
			String address = in.readString();
			String name = in.readString(); 
			return new WiFiDevice(address, name);
		}

		public WiFiDevice[] newArray(int size) {
			return new WiFiDevice[size];
		}
	};


}
