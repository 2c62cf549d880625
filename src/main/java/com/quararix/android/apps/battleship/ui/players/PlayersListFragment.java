/*
 * Shows a grid of discovered players with a start/stop button and Bluetooth and Wi-Fi checkboxes.
 * Clicks go to a PlayersSearchPresenter, and the presenter pushes PlayersSearchModel snapshots
 * back through update. onCreateView must run before any other callback, because it binds the views
 * and creates the adapter and presenter. Pause, resume and view teardown are relayed to the
 * presenter. The checkbox states are re-read from the shared BattleShipSettings on resume and
 * after every update.
 */
package com.quararix.android.apps.battleship.ui.players;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;

public class PlayersListFragment extends Fragment implements IPlayersSearchView,
        View.OnClickListener {

    private PlayersAdapter playersAdapter;
    private PlayersSearchPresenter presenter;
    private CheckBox wifi;
    private CheckBox bluetooth;

    private View waiter;
    private View search;

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onClick(View view) {
        // The start button toggles scanning on or off. The checkbox branches below compare the
        // view object itself rather than its id.
        if (view.getId() == R.id.start) {
            presenter.searchSwitch();
        }

        if (view == bluetooth) {
            // A checkbox has already flipped when its click arrives, so isChecked passes the new
            // state the user chose.
            presenter.bluetoothSearch(bluetooth.isChecked());
        } else if (view == wifi) {
            presenter.wifiSearch(wifi.isChecked());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_players, container, false);

        GridView grid = root.findViewById(R.id.gridView);
        bluetooth = root.findViewById(R.id.bluetooth);
        wifi = root.findViewById(R.id.wifi);
        waiter = root.findViewById(R.id.waiter);
        search = root.findViewById(R.id.start);

        bluetooth.setOnClickListener(this);
        wifi.setOnClickListener(this);
        search.setOnClickListener(this);

        playersAdapter = new PlayersAdapter(getActivity());
        grid.setAdapter(playersAdapter);
        // The presenter is created only after the adapter and views exist, since its onCreate may
        // already call update.
        presenter = new PlayersSearchPresenter(this);
        presenter.onCreate();
        return root;
    }

    @Override
    public void onDestroyView() {
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Clears the stored player address on every resume, before the checkboxes are resynced and
        // the presenter resumes.
        BattleShipApplication.getInstance().getSettings().setPlayerAddress("");
        updateEnabled();
        presenter.onResume();
        super.onResume();
    }

    @Override
    public void update(PlayersSearchModel model) {
        // The button background shows stop while a scan runs and refresh otherwise.
        int res = model.isScanning() ? R.drawable.btn_stop : R.drawable.btn_refresh;

        search.setBackgroundResource(res);

        // The adapter takes the model's list, and notifyDataSetChanged makes the grid redraw it.
        playersAdapter.setPlayers(model.getPlayers());
        playersAdapter.notifyDataSetChanged();

        boolean isScaning = model.isScanning();
        waiter.setVisibility(View.GONE);
        waiter.setVisibility(isScaning ? View.VISIBLE : View.GONE);
        waiter.invalidate();

        // Resyncing here makes the checkboxes follow the settings rather than only the last click.
        updateEnabled();
    }

    @Override
    public void updateEnabled() {
        BattleShipSettings settings = BattleShipApplication.getInstance().getSettings();
        // These locals shadow the checkbox fields, so the fields below are reached through this.
        boolean bluetooth = settings.isBluetoothSearchEnabled();
        boolean wifi = settings.isWifiSearchEnabled();

        this.bluetooth.setChecked(bluetooth);
        this.wifi.setChecked(wifi);
    }
}
