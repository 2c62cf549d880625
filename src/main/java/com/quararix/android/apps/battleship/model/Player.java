/*
 * Holds one opponent entry: name, points, status, type and an optional discovery device. When a
 * device is attached it supplies the address and, for a Bluetooth or Wi-Fi link, the type;
 * otherwise the stored type is returned.
 */
package com.quararix.android.apps.battleship.model;

import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;

public class Player {
	private String name;
	private String points;
	private Status status;
	private String macaddress;
	private Type type;
	
	private PlayerDevice device;

	
	public enum Status{INVITED, REJECTED, FREE, DISCONNECT};
	public enum Type{BLUETOOTH, PC, WIFI};
	/**
	 * Null when no device is attached; the stored macaddress is not consulted.
	 */
	public String getAddress(){
		return device != null ? device.getAddress() : null;
	}
	public PlayerDevice getDevice() {
		return device;
	}
	public String getName() {
		return name;
	}
	public String getPoints() {
		return points;
	}
	public Status getStatus() {
		return status;
	}
	/**
	 * The device wins over the stored type, and a Bluetooth link is checked first, so it gives
	 * BLUETOOTH even if a Wi-Fi link is also set. With no device, or with neither link set, the
	 * value from setType is returned.
	 */
	public Type getType() {
		if (getDevice() != null) {
			if (getDevice().getBluetoothDevice() != null) {
				return Type.BLUETOOTH;
			} else if (getDevice().getWifiDevice() != null) {
				return Type.WIFI;
			}
		}
		return type;
	}
	public void setDevice(PlayerDevice device) {
		this.device = device;
	}
	public void setMacaddress(String macaddress) {
		this.macaddress = macaddress;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public void setType(Type type) {
		this.type = type;
	}
}
