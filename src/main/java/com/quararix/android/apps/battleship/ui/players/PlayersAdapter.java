/*
 * List adapter that draws one row per Player in the list handed to setPlayers. The player's status
 * picks the status text and buttons, the social info cache keyed by address picks name, score and
 * avatar, and the PlayerDevice picks the channel icon. A player with no device is drawn as the
 * computer opponent. Invite and cancel call the application server and change the Player's status
 * in place, and play opens ship arrangement against the computer. Rows are recycled through a
 * Holder stored in each view's tag, so getView resets visibility before setting it.
 */
package com.quararix.android.apps.battleship.ui.players;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;
import com.quararix.android.apps.battleship.model.Player;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.quararix.android.apps.battleship.social.ScoreloopPlayersInfoCache;
import com.quararix.android.apps.battleship.ui.arrangement.ShipsArrangementActivity;
import com.quararix.android.apps.battleship.ui.invite.InviteDialog;
import com.quararix.android.apps.battleship.ui.view.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PlayersAdapter extends BaseAdapter {

    private ScoreloopPlayersInfoCache cacheService;
    private Context context;
    /**
     * Starts empty, so getCount is 0 before setPlayers. Afterwards it is the caller's own list,
     * and the row buttons change the status of its Player objects.
     */
    private List<Player> players = new ArrayList<Player>();
    private LayoutInflater inflatter;

    public PlayersAdapter(Context context) {
        this.context = context;
        this.inflatter = LayoutInflater.from(context);

        cacheService = BattleShipApplication.getInstance().getPlayersCacheService();
    }

    @Override
    public int getCount() {
        return players.size();
    }

    @Override
    public Object getItem(int position) {
        return players.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        Holder holder;

        // A recycled view is reused only if its tag is a Holder. Anything else gets a fresh
        // inflation.
        if (view == null || (view != null && !(view.getTag() instanceof Holder))) {

            view = inflatter.inflate(R.layout.adt_player, null);
            holder = new Holder();

            holder.cancel = view.findViewById(R.id.cancel);
            holder.play = view.findViewById(R.id.play);
            holder.invite = view.findViewById(R.id.invite);
            holder.status = view.findViewById(R.id.status);
            holder.points = view.findViewById(R.id.points);
            holder.channel = view.findViewById(R.id.chanel);
            holder.address = view.findViewById(R.id.macaddress);
            holder.name = view.findViewById(R.id.name);
            holder.image = view.findViewById(R.id.image);

            view.setTag(holder);

            // Fonts are applied once per inflation, and recycled rows keep them.
            Utils.overrideFonts(context, view);

        } else {
            holder = (Holder) view.getTag();
        }

        final Player player = players.get(position);

        // All status controls start hidden because rows are recycled, and each branch shows only
        // its own. For example, INVITED shows the text and Cancel, FREE shows only Invite, and any
        // other status shows none.
        holder.status.setVisibility(View.GONE);
        holder.invite.setVisibility(View.GONE);
        holder.cancel.setVisibility(View.GONE);
        holder.play.setVisibility(View.GONE);

        if (Player.Status.INVITED == player.getStatus()) {
            holder.status.setText(R.string.invited);
            holder.status.setVisibility(View.VISIBLE);
            holder.cancel.setVisibility(View.VISIBLE);
        } else if (Player.Status.REJECTED == player.getStatus()) {
            holder.status.setText(R.string.rejected);
            holder.status.setVisibility(View.VISIBLE);
        } else if (Player.Status.DISCONNECT == player.getStatus()) {
            holder.status.setText(R.string.disconnect);
            holder.status.setVisibility(View.VISIBLE);
        } else if (Player.Status.FREE == player.getStatus()) {
            holder.invite.setVisibility(View.VISIBLE);
        }

        // The text fields are hidden the same way, and setText below shows each one again only
        // when it has text.
        holder.points.setVisibility(View.GONE);
        holder.channel.setVisibility(View.GONE);
        holder.address.setVisibility(View.GONE);
        holder.name.setVisibility(View.GONE);

        PlayerSocialInfo info = cacheService.getPlayerInfo(player.getAddress());

        if (info == null) {
            setText(holder.address, player.getAddress());
            setText(holder.name, player.getName());
            setText(holder.points, player.getPoints());

            holder.image.setImageResource(R.drawable.ic_player_holder);
            holder.name.setVisibility(View.VISIBLE);
            holder.address.setVisibility(View.VISIBLE);
            // Without social info the points are hidden even if setText just showed them, while
            // name and address are forced visible even when empty.
            holder.points.setVisibility(View.GONE);

        } else {
            setText(holder.address, player.getAddress());
            setText(holder.name, info.getName());
            setText(holder.points, context.getString(R.string.player_score, info.getScore()));

            if (TextUtils.isEmpty(info.getImage())) {
                holder.image.setImageResource(R.drawable.ic_player_holder);
            } else {
                ImageLoader.getInstance().displayImage(info.getImage(), holder.image);
            }

            holder.name.setVisibility(View.VISIBLE);
            // With social info the address is hidden, and the score from the cache shows through
            // player_score.
            holder.address.setVisibility(View.GONE);
            holder.points.setVisibility(View.VISIBLE);

        }

        final PlayerDevice device = player.getDevice();

        if (device != null) {
            holder.channel.setVisibility(View.VISIBLE);

            if (device.getBluetoothDevice() != null) {
                holder.channel.setImageResource(R.drawable.ic_bluetooth);
            }

            // This is checked after Bluetooth, so a device with both shows the Wi-Fi icon.
            if (device.getWifiDevice() != null) {
                holder.channel.setImageResource(R.drawable.ic_wifi);
            }
        } else {
            // no device: the entry stands for the computer opponent
            holder.image.setImageResource(R.drawable.ic_player_android);
            // These values override everything set above for this row, including the name and
            // address from the cache branch.
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(R.string.pc_player_name);
            holder.address.setVisibility(View.VISIBLE);
            holder.address.setText(R.string.pc_player_mac);
            holder.play.setVisibility(View.VISIBLE);

            holder.channel.setVisibility(View.GONE);
            holder.cancel.setVisibility(View.GONE);
            holder.invite.setVisibility(View.GONE);

        }

        // Listeners are rebound on every call so a recycled row acts on its current player and
        // device.
        if (device != null) {
            holder.invite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BattleShipApplication.getInstance().getServer().invite(device);
                    // The status changes on the Player held in the list, so the row shows it on
                    // the next redraw.
                    player.setStatus(Player.Status.INVITED);
                    BattleShipApplication.getInstance().getServer().discoverBluetoothGet();

                    // After InviteDialog.CLOSE_DELAY (30 s), an invitation still marked INVITED
                    // falls back to FREE.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Reverts only if nothing changed the status in the meantime, e.g. a
                            // cancel that already set FREE is left alone. Each click starts its
                            // own timer.
                            if (player.getStatus() == Player.Status.INVITED) {
                                player.setStatus(Player.Status.FREE);
                                BattleShipApplication.getInstance().getServer().discoverBluetoothGet();
                            }
                        }
                    }, InviteDialog.CLOSE_DELAY);

                }
            });

            holder.cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BattleShipApplication.getInstance().getServer().cancelInvite(player.getAddress());

                    player.setStatus(Player.Status.FREE);
                    BattleShipApplication.getInstance().getServer().discoverBluetoothGet();
                }
            });
        }

        holder.play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Math.random() > 0.5 is true about half the time, so the boolean passed on
                // differs randomly from click to click.
                ShipsArrangementActivity.show(context, "pc", Math.random() > 0.5);
            }
        });

        return view;
    }

    /**
     * Stores the reference without copying or notifying, and the list redraws after
     * notifyDataSetChanged.
     */
    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    /**
     * A null or empty text hides the view, e.g. a player without a name gets no name line.
     */
    private void setText(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views in its tag so recycled rows skip findViewById.
     */
    private class Holder {
        private ImageView image;
        private ImageView channel;
        private TextView name;
        private TextView address;
        private TextView points;
        private TextView status;
        private Button invite;
        private Button cancel;
        private Button play;
    }

}
