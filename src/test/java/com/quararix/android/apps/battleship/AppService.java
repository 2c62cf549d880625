package com.quararix.android.apps.battleship;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Looper;

import com.quararix.android.apps.battleship.service.BattleShipService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.concurrent.Callable;

/**
 * Runs BattleShipService as Android would: built once, and handed every intent the app starts.
 * The phone's WiFi is on, with the given address.
 */
public final class AppService {

    private final ServiceController<BattleShipService> controller;
    private int startId;

    private AppService(ServiceController<BattleShipService> controller) {
        this.controller = controller;
    }

    public static AppService start(String wifiIp) throws Exception {
        wifiAddress(wifiIp);
        return start();
    }

    /** The phone's WiFi is on and has the given address. */
    public static void wifiAddress(String wifiIp) throws Exception {
        BattleShipApplication app = BattleShipApplication.getInstance();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(wifiIp));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** The service alone, with the phone's WiFi as Robolectric leaves it: on, with no address. */
    public static AppService start() {
        return new AppService(Robolectric.buildService(BattleShipService.class).create());
    }

    public BattleShipService service() {
        return controller.get();
    }

    /** Hands the service every intent started since the last call. */
    public void pump() {
        BattleShipApplication app = BattleShipApplication.getInstance();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            controller.get().onStartCommand(intent, 0, ++startId);
        }
    }

    /** Pumps, and waits until the service's own thread has run what it was handed. */
    public void settle() {
        pump();
        HandlerThread thread = ReflectionHelpers.getField(service(), "thread");
        shadowOf(thread.getLooper()).idle();
    }

    /** Pumps and runs what the main looper has due, until the condition holds or time is up. */
    public void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                pump();
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void stop() {
        pump();
        controller.destroy();
    }
}
