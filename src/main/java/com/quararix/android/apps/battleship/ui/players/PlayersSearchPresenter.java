/*
 * Presenter for the players search screen: it keeps a list of players (a PC player first, then
 * players built from discovered devices), filters it by the Bluetooth and Wi-Fi search settings
 * and pushes it to the view as a PlayersSearchModel. Discovery runs through the application's
 * service, and broadcasts deliver device lists, incoming invites, invite results, cancels and game
 * starts, which update player statuses and a queue of pending invites. Incoming invites are shown
 * as a dialog one at a time, and only while the view is resumed. The view must call onCreate
 * before any search or invite handling, since the Handler used for timers is created there, and
 * onDestroy to unregister the receivers.
 */
package com.quararix.android.apps.battleship.ui.players;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.Toast;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;
import com.quararix.android.apps.battleship.model.Player;
import com.quararix.android.apps.battleship.model.PlayerFactory;
import com.quararix.android.apps.battleship.protocol.invokers.CancelInviteMessageInvoker;
import com.quararix.android.apps.battleship.service.IBattleShipService;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;
import com.quararix.android.apps.battleship.ui.arrangement.ShipsArrangementActivity;
import com.quararix.android.apps.battleship.ui.invite.InviteDialog;

import java.util.ArrayList;
import java.util.List;

public class PlayersSearchPresenter
{

    /**
     * Pending incoming invite from a remote address, and also the timer task that fires
     * CLOSE_DELAY after creation. isShowd marks an invite already put on screen, so the next
     * showInvite pass drops it.
     */
    private class Invite implements Runnable
    {
        private long inviteTime;
        private String address;
        private String player;
        private boolean isShowd;

        public Invite(String address, String player)
        {
            this.address = address;
            this.player = player;
            inviteTime = System.currentTimeMillis();
            // Schedules run() on the shared handler, so handler must already exist (it is set in
            // onCreate) when an invite is built.
            handler.postDelayed(this, InviteDialog.CLOSE_DELAY);
        }

        public boolean isExpired()
        {
            // With a CLOSE_DELAY of d ms, an invite created at t=0 counts as expired once more
            // than d ms have passed, even if its dialog was never shown.
            return System.currentTimeMillis() - inviteTime > InviteDialog.CLOSE_DELAY;
        }

        public boolean isShowd()
        {
            return isShowd;
        }

        /**
         * Marks the invite shown and cancels its pending run, so no cancel message goes out for an
         * invite removed before its delay ends. It also drops the invite from invites, so loops
         * calling this must step their index back.
         */
        public void remove()
        {
            isShowd = true;
            handler.removeCallbacks(this);
            invites.remove(this);
        }

        @Override
        public void run()
        {
            // When the delay ends, a cancel message goes to the inviter unless its address equals
            // the player address stored in settings.
            if (!(address.equalsIgnoreCase(settings.getPlayerAddress())))
            {
                CancelInviteMessageInvoker invoker =
                    new CancelInviteMessageInvoker();
                invoker.sendMessage(address);
            }
        }

        public void setShowd(boolean isShowd)
        {
            this.isShowd = isShowd;
        }

    }

    /**
     * Time in ms that bluetoothInScan stays true after searchStart before scanCancelTask clears
     * it.
     */
    private static final long SCAN_DELAY = 30000;

    private IPlayersSearchView activity;
    private Context context;

    /**
     * Copy of the last device list received while scanning.
     */
    private ArrayList<PlayerDevice> devices = new ArrayList<PlayerDevice>();
    /**
     * Every known player; init puts the PC player at index 0.
     */
    private ArrayList<Player> players = new ArrayList<Player>();
    private boolean bluetoothInScan = false;

    private BattleShipSettings settings;
    private BroadcastReceiver bluetoothActionReceiver =
        new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Device list and scan flag come from the discovery broadcast; onBluetoothUpdate
                // decides whether they are applied.
                ArrayList<PlayerDevice> devices =
                    intent.getParcelableArrayListExtra("KEY_DEVICES");
                boolean isScan =
                    intent.getBooleanExtra("KEY_IS_SCAN", false);
                onBluetoothUpdate(isScan, devices);
            }
        };

    /**
     * Delay in ms before a REJECTED or DISCONNECT status falls back to FREE.
     */
    private static final long REJECT_DELAY = 3000;
    /**
     * True between onResume and onPause; while it is false, incoming invites are queued without a
     * dialog.
     */
    private boolean isShowed = false;

    /**
     * Answers a query that carries a ResultReceiver: the reply bundle says whether an invite from
     * that address is still pending in invites.
     */
    private BroadcastReceiver inviteShowReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String address = intent.getStringExtra("address");
            ResultReceiver resultReceiver =
                intent.getParcelableExtra("KEY_REQUEST_RECEIVER");
            Bundle data = new Bundle();
            data.putBoolean("KEY_SHOW_NEED",
                getInviteByAddress(address) != null);
            // The result code is always 0; the answer travels only in the KEY_SHOW_NEED flag.
            resultReceiver.send(0, data);
        }
    };

    private BroadcastReceiver inviteActionReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String player = intent.getStringExtra("playerName");
            String address = intent.getStringExtra("address");
            // The dialog title falls back to the address when no player name came with the invite.
            String title = TextUtils.isEmpty(player) ? address : player;

            // An invite is queued only while the settings hold no player address; otherwise the
            // broadcast is ignored.
            if (TextUtils.isEmpty(BattleShipApplication.getInstance()
                    .getSettings().getPlayerAddress()))
            {
                invites.add(new Invite(address, title));
                // Moves the inviting player next to the PC player so it is near the top of the
                // list.
                movePlayerToTop(address);

                if (isShowed)
                {
                    showInvite();
                }
            }
        }

    };

    /**
     * Marks the addressed player INVITED and asks the service for a fresh device list; unknown
     * addresses are ignored.
     */
    private BroadcastReceiver invitedActionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String address = intent.getStringExtra("address");

            Player player = getPlayerByAddress(address);

            if (player != null)
            {
                player.setStatus(Player.Status.INVITED);
                BattleShipApplication.getInstance().getServer()
                    .discoverBluetoothGet();
            }
        }
    };

    private ArrayList<Invite> invites = new ArrayList<Invite>();

    private BroadcastReceiver connectionExceptionReceiver =
        new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                intent.getStringExtra("address");
            }
        };

    private BroadcastReceiver cancelInviteActionReceiver =
        new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String address = intent.getStringExtra("address");
                // The player is marked REJECTED first; onRejectGame resets it to FREE after
                // REJECT_DELAY.
                onRejectGame(address, true);

                for (int i = 0; i < invites.size(); i++)
                {
                    if (address.equalsIgnoreCase(invites.get(i).address))
                    {
                        Invite invite = invites.get(i);
                        invite.remove();
                        // invite.remove() deletes the entry from invites, so the index steps back
                        // to avoid skipping the next one.
                        i--;
                    }
                }
            }
        };

    private BroadcastReceiver startGameActionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String address = intent.getStringExtra("KEY_ADDRESS");
            // Opens ship arrangement for the given address on the presenter's context.
            ShipsArrangementActivity.show(PlayersSearchPresenter.this.context, address, false);
        }
    };

    /**
     * Created in onCreate; searchStart, searchStop and Invite all post to it, so none of them may
     * run before onCreate.
     */
    private Handler handler;

    private IBattleShipService service;

    private IntentFilter intentFilter = new IntentFilter(
        "com.example.android.BluetoothChat.discover.IntentListener.ACTION_UPDATE");

    private IntentFilter inviteFilter = new IntentFilter(
        "com.quararix.android.apps.battleship.protocol.invorkers.InviteMessageInvorker.ACTION_INVITE");

    private IntentFilter invitedFilter = new IntentFilter(
        "com.quararix.android.apps.battleship.protocol.invorkers.InviteMessageInvorker.ACTION_INVITED");

    private IntentFilter inviteShowFilter = new IntentFilter(
        "ACTION_SHOW_NEED");

    private IntentFilter startGameFilter = new IntentFilter(
        "com.quararix.android.apps.battleship.protocol.invorkers.StartGameInvorker.ACTION_START_GAME");

    private IntentFilter connectionExceptionFilter = new IntentFilter(
        "ACTION_DISCONNECTED");

    private IntentFilter cancelInviteFilter = new IntentFilter(
        "om.quararix.android.apps.battleship.protocol.invorkers.CancelInviteMessageInvorker.ACTION_CANCEL_INVITE");

    /**
     * Builds the player list right away, with the PC player only; receivers and the handler come
     * later in onCreate.
     */
    public PlayersSearchPresenter(IPlayersSearchView playersSearchActivity)
    {
        activity = playersSearchActivity;
        context = activity.getContext();
        service = BattleShipApplication.getInstance().getServer();
        settings = BattleShipApplication.getInstance().getSettings();
        init();
    }

    /**
     * Turns the Bluetooth channel on or off. If enabling is asked while the adapter is missing or
     * off, it only calls turnBluetoothOn and leaves the setting alone; scanModeReceiver sets it
     * when the scan mode changes. Otherwise it saves the choice and restarts the search so the new
     * channel set applies.
     */
    public void bluetoothSearch(boolean isEnable)
    {
        boolean bluetoothSystem = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null)
        {
            if (mBluetoothAdapter.isEnabled())
            {
                bluetoothSystem = true;
            }
        }

        if (bluetoothSystem == false && isEnable == true)
        {
            turnBluetoothOn();
        }
        else
        {
            settings.setBluetoothSearchEndble(isEnable);
            searchStop();
            searchStart();
            service.discoverBluetoothGet();
        }

        service.discoverBluetoothGet();
    }

    /**
     * The handler is created before anything else because searchStart, called last here, posts
     * scanCancelTask on it.
     */
    public void onCreate()
    {
        handler = new Handler();
        context.registerReceiver(connectionExceptionReceiver,
            connectionExceptionFilter);
        context.registerReceiver(cancelInviteActionReceiver,
            cancelInviteFilter);
        context.registerReceiver(inviteActionReceiver, inviteFilter);
        context.registerReceiver(invitedActionReceiver, invitedFilter);
        context.registerReceiver(inviteShowReceiver, inviteShowFilter);
        context.registerReceiver(startGameActionReceiver, startGameFilter);
        context.registerReceiver(bluetoothActionReceiver, intentFilter);
        context.registerReceiver(scanModeReceiver, new IntentFilter(
            BluetoothAdapter.ACTION_SCAN_MODE_CHANGED));
        searchStart();
    }

    public void onDestroy()
    {
        context.unregisterReceiver(connectionExceptionReceiver);
        context.unregisterReceiver(cancelInviteActionReceiver);
        context.unregisterReceiver(inviteActionReceiver);
        context.unregisterReceiver(invitedActionReceiver);
        context.unregisterReceiver(inviteShowReceiver);
        context.unregisterReceiver(startGameActionReceiver);
        context.unregisterReceiver(bluetoothActionReceiver);
        context.unregisterReceiver(scanModeReceiver);
    }

    public void onPause()
    {
        isShowed = false;
    }

    /**
     * Settings are first corrected to the real radio states, then the device list is requested and
     * any queued invite is shown.
     */
    public void onResume()
    {
        cheackConntectsStates();
        service.discoverBluetoothGet();
        isShowed = true;
        showInvite();
    }

    /**
     * With neither channel enabled it only shows a toast; otherwise it marks scanning, schedules
     * scanCancelTask after SCAN_DELAY and starts discovery. The UI is refreshed in both cases.
     */
    public void searchStart()
    {
        if ((!settings.isBluetoothSearchEnabled() && !settings.isWifiSearchEnabled()))
        {
            BattleShipApplication.getInstance().getNotifyManager()
                .showToast(R.string.no_channels_choiced);
        }
        else
        {
            bluetoothInScan = true;
            handler.postDelayed(scanCancelTask, SCAN_DELAY);
            service.discoverBluetoothStart();
        }

        updateUi();
    }

    public void searchStop()
    {
        // Cancels the pending timeout so that an older task cannot end a newer scan early when a
        // stop is followed by a restart.
        handler.removeCallbacks(scanCancelTask);
        bluetoothInScan = false;
        updateUi();
        service.discoverBluetoothStop();
    }

    public void searchSwitch()
    {
        // The choice is driven only by bluetoothInScan, which scanCancelTask clears after
        // SCAN_DELAY.
        if (isScanning())
        {
            searchStop();
        }
        else
        {
            searchStart();
        }
    }

    /**
     * Same flow as bluetoothSearch, for Wi-Fi: enabling while the radio is off opens the
     * turnWifiOn dialog, whose buttons save the setting; otherwise the choice is saved and the
     * search is restarted.
     */
    public void wifiSearch(boolean isEnable)
    {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean wifiSystem = wifi.isWifiEnabled();
        if (wifiSystem == false && isEnable == true)
        {
            turnWifiOn();
        }
        else
        {
            settings.setWifiSearchEndble(isEnable);
            searchStop();
            searchStart();
            service.discoverBluetoothGet();
        }

        service.discoverBluetoothGet();

    }

    /**
     * Device lists are applied only while bluetoothInScan is true, that is within SCAN_DELAY of
     * searchStart; later broadcasts only refresh the UI. Bluetooth and Wi-Fi players missing from
     * the list are dropped if FREE, then new addresses become Bluetooth players.
     */
    protected void onBluetoothUpdate(boolean isScan,
        ArrayList<PlayerDevice> devices)
    {
        if (bluetoothInScan)
        {
            this.devices.clear();
            this.devices.addAll(devices);

            removeNotAvailablePlayers(devices, Player.Type.BLUETOOTH);
            removeNotAvailablePlayers(devices, Player.Type.WIFI);
            addBluetoothPlayers(devices);

        }
        updateUi();
    }

    /**
     * Adds a player for each device address not yet in players. The match ignores only letter
     * case, so existing players keep their status.
     */
    private void addBluetoothPlayers(ArrayList<PlayerDevice> devices)
    {
        for (PlayerDevice bluetoothDevice : devices)
        {
            String address = bluetoothDevice.getAddress();

            if (!isPlayerExist(players, address))
            {
                Player player = PlayerFactory
                    .createBluetoothPlayer(bluetoothDevice);
                players.add(player);
            }
        }
    }

    /**
     * Turns off the search setting of each channel whose radio is off or absent; it never turns a
     * setting on.
     */
    private void cheackConntectsStates()
    {
        boolean wifiSystem = false;
        boolean bluetoothSystem = false;
        boolean bluetoothSystemExist = false;

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiSystem = wifi.isWifiEnabled();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null)
        {
            bluetoothSystemExist = true;
        }
        if (mBluetoothAdapter != null)
        {
            if ((mBluetoothAdapter.isEnabled()) == true)
            {
                bluetoothSystem = true;
            }
        }

        if (bluetoothSystemExist == false || bluetoothSystem == false)
        {
            settings.setBluetoothSearchEndble(false);
        }

        if (wifiSystem == false)
        {
            settings.setWifiSearchEndble(false);
        }

        updateUi();

    }

    /**
     * Removes, in place, the players of each channel whose search is disabled; updateUi passes a
     * copy, so players itself keeps them.
     */
    private ArrayList<Player> filterPlayers(ArrayList<Player> players)
    {
        if (!settings.isBluetoothSearchEnabled())
        {
            removeByType(players, Player.Type.BLUETOOTH);
        }

        if (!settings.isWifiSearchEnabled())
        {
            removeByType(players, Player.Type.WIFI);
        }

        return players;
    }

    private String formateAddress(String address)
    {
        if (TextUtils.isEmpty(address))
        {
            address = "";
        }
        else if (!address.matches("..:..:..:..:..:..") && address.contains(":"))
        {
            address = address.substring(0, address.indexOf(":"));
        }

        return address;
    }

    /**
     * Returns the first invite whose address equals the given one, ignoring case, or null.
     */
    private Invite getInviteByAddress(String address)
    {
        for (Invite next : invites)
        {
            if (next.address.equalsIgnoreCase(address))
            {
                return next;
            }
        }

        return null;
    }

    private Player getPlayerByAddress(String address)
    {

        if (TextUtils.isEmpty(address) == false)
        {
            for (Player player : players)
            {
                if (player != null
                    && !TextUtils.isEmpty(player.getAddress())
                    && formateAddress(player.getAddress()).equalsIgnoreCase(
                        formateAddress(address)))
                {
                    return player;
                }
            }
        }

        return null;
    }

    private void init()
    {
        Player playerPC = PlayerFactory.createPcPlayer(context);
        players.add(playerPC);
    }

    private boolean isDeviceAvailable(ArrayList<PlayerDevice> devices,
        String address)
    {
        for (PlayerDevice playerDevice : devices)
        {
            if (address.equalsIgnoreCase(playerDevice.getAddress()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike getPlayerByAddress, compares raw addresses without formateAddress.
     */
    private boolean isPlayerExist(ArrayList<Player> players, String address)
    {
        for (Player player : players)
        {
            if (address.equalsIgnoreCase(player.getAddress()))
            {
                return true;
            }
        }

        return false;
    }

    private boolean isScanning()
    {
        return bluetoothInScan;
    }

    /**
     * Example: with [PC, A, B, C], moving C removes it to give [PC, A, B], then inserts it at
     * index min(1, 3) = 1, giving [PC, C, A, B]. If the player was the only entry, it goes back to
     * index 0.
     */
    private void movePlayerToTop(String address)
    {
        Player player = getPlayerByAddress(address);

        if (player != null)
        {
            players.remove(player);
            // position 0 is taken by the PC player
            players
                .add(Math.min(1, players.size()),
                    player);
        }
    }

    /**
     * A cancel sets REJECTED; otherwise the status becomes DISCONNECT unless it is already
     * REJECTED. Each matched player gets its own delayed task that sets FREE after REJECT_DELAY
     * only if the status is still REJECTED or DISCONNECT, so a status changed meanwhile is kept.
     */
    private void onRejectGame(String address, boolean isCancelsed)
    {
        for (final Player player : players)
        {
            if (player != null
                && player.getAddress() != null
                && player.getAddress().equalsIgnoreCase(address))
            {
                if (isCancelsed)
                {
                    player.setStatus(Player.Status.REJECTED);
                }
                else
                {
                    if (player.getStatus() != Player.Status.REJECTED)
                    {
                        player.setStatus(Player.Status.DISCONNECT);
                    }
                }

                // A new Handler binds to the calling thread's Looper; the receiver that calls this
                // runs on the main thread.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (player.getStatus() == Player.Status.REJECTED
                            || player.getStatus() == Player.Status.DISCONNECT)
                        {
                            player.setStatus(Player.Status.FREE);
                            updateUi();
                        }
                    }
                }, REJECT_DELAY);
            }
        }
        updateUi();
    }

    private ArrayList<Player> orderPlayers(ArrayList<Player> players)
    {
        return players;
    }

    private void removeByType(List<Player> players, Player.Type type)
    {
        // The index steps back after each removal so the element shifted into slot i is still
        // checked.
        for (int i = 0; i < players.size(); i++)
        {
            Player player = players.get(i);
            if (player.getType() == type)
            {
                players.remove(i);
                i--;
            }
        }
    }

    private void removeByType(Player.Type type)
    {
        removeByType(players, type);
    }

    /**
     * Only FREE players are removed, so players that are INVITED, REJECTED or DISCONNECT stay
     * listed even when their device is no longer reported.
     */
    private void removeNotAvailablePlayers(ArrayList<PlayerDevice> devices,
        Player.Type type)
    {
        for (int i = 0; i < players.size(); i++)
        {
            Player player = players.get(i);
            if (type == player.getType()
                && !isDeviceAvailable(devices, player.getAddress()))
            {
                // remove
                if (player.getStatus() == Player.Status.FREE)
                {
                    players.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Bluetooth search counts as enabled when the adapter's scan mode is connectable or
     * connectable-discoverable. The search is always stopped, and it is restarted only if
     * Bluetooth search is now on.
     */
    private BroadcastReceiver scanModeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            int scanMode =
                intent.getExtras()
                    .getInt(BluetoothAdapter.EXTRA_SCAN_MODE);

            if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action))
            {
                settings.setBluetoothSearchEndble(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE == scanMode
                    || BluetoothAdapter.SCAN_MODE_CONNECTABLE == scanMode);
                searchStop();

                if (settings.isBluetoothSearchEnabled())
                    searchStart();
                service.discoverBluetoothGet();
                updateUi();
            }
        }
    };

    /**
     * First drops invites that were already shown or have expired, then shows the first remaining
     * one and marks it shown, so the next call removes it and moves on. Example: [A shown, B new,
     * C new] leaves [B, C] and shows B; a later call leaves [C] and shows C.
     */
    private void showInvite()
    {
        for (int i = 0; i < invites.size(); i++)
        {
            Invite invite = invites.get(i);

            if (invite.isShowd() || invite.isExpired())
            {
                invite.remove();
                i--;
            }
        }

        if (invites.size() > 0)
        {
            Invite invite = invites.get(0);
            invite.setShowd(true);
            InviteDialog.show(context, invite.player, invite.address);
        }
    }

    /**
     * Ends the scan window, so onBluetoothUpdate ignores later device lists; it does not call
     * discoverBluetoothStop.
     */
    private Runnable scanCancelTask = new Runnable()
    {

        @Override
        public void run()
        {
            bluetoothInScan = false;
            updateUi();
        }
    };

    /**
     * Shows a toast when the device has no Bluetooth adapter. If it has one that is off, it starts
     * the system request to make the device discoverable.
     */
    private void turnBluetoothOn()
    {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothSystemExist = false;
        boolean bluetoothSystem = false;
        if (mBluetoothAdapter != null)
        {
            bluetoothSystemExist = true;
        }
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
        {
            bluetoothSystem = true;
        }
        if (!bluetoothSystemExist)
        {
            Toast.makeText(context, R.string.no_bluetooth_device,
                Toast.LENGTH_LONG).show();
        }
        else if (!bluetoothSystem)
        {
            Intent discoverableIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity.
            discoverableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            discoverableIntent.putExtra(
                BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
            context.startActivity(discoverableIntent);

        }
    }

    /**
     * Both buttons restart the search. OK also switches the Wi-Fi radio on and enables Wi-Fi
     * search, while Cancel disables Wi-Fi search.
     */
    private void turnWifiOn()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.wifi);
        builder.setMessage(R.string.turn_on_wifi);
        builder.setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    wifi.setWifiEnabled(true);
                    settings.setWifiSearchEndble(true);
                    searchStop();
                    searchStart();
                    service.discoverBluetoothGet();
                    updateUi();
                    dialog.dismiss();

                }

            });
        builder.setNegativeButton(android.R.string.cancel,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    settings.setWifiSearchEndble(false);
                    searchStop();
                    searchStart();
                    service.discoverBluetoothGet();
                    updateUi();
                    dialog.dismiss();
                }
            });
        builder.create().show();

    }

    /**
     * Builds the view model from a filtered copy of players plus the scanning flag, so filtering
     * never removes entries from players.
     */
    private void updateUi()
    {
        ArrayList<Player> subPlayers = new ArrayList<Player>();
        subPlayers.addAll(players);
        subPlayers = filterPlayers(subPlayers);
        subPlayers = orderPlayers(subPlayers);

        PlayersSearchModel model = new PlayersSearchModel(subPlayers,
            isScanning());

        activity.update(model);
    }

}
