/*
 * Plays remote peers that connect to the app's port and send invites, and checks how the app
 * answers. The app replies with our profile, opens InviteDialog, sends cancel-invite on decline,
 * sends start-game and opens the arrangement screen on accept, and refuses a third peer while a
 * game is set. One test runs these steps in order, because each step relies on the settings and
 * dialogs the previous step left. It ends by stopping the service and binding port 9999 again.
 */
package com.quararix.android.apps.battleship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.protocol.invokers.CancelInviteMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.InviteMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.PlayerInfoMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.StartGameInvoker;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.quararix.android.apps.battleship.ui.arrangement.ShipsArrangementActivity;
import com.quararix.android.apps.battleship.ui.invite.InviteDialog;
import com.quararix.android.apps.battleship.ui.players.PlayersSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/**
 * A peer that connects to the app's port 9999 and invites: the invite dialog, accept and decline,
 * and the refusal while a game is on.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiInvitedTest {

    /**
     * Builds the invite's data: a PlayerSocialInfo as JSON, with the given name and a fixed score
     * of 3.
     */
    private static String invite(String name) {
        PlayerSocialInfo info = new PlayerSocialInfo();
        info.setName(name);
        info.setScore(3);
        return new Gson().toJson(info);
    }

    private static InviteDialog openInvite(AppService app, Activity from, String name) {
        // getNextStartedActivity below consumes the intent, so each call waits for a newly started
        // activity.
        app.waitFor("the invite dialog", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(InviteDialog.class.getName(), intent.getComponent().getClassName());
        // The dialog is built from the same intent the app started, so its message comes from the
        // invite's data.
        InviteDialog dialog = Robolectric.buildActivity(InviteDialog.class, intent).setup().get();
        assertEquals(name + " invites you to a game",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void anInvitingPeerIsAnsweredWithTheDialogAndRefusedWhileIPlay() throws Exception {
        AppService app = AppService.start("127.0.0.1");
        PlayersSearchActivity players = Robolectric.buildActivity(PlayersSearchActivity.class).setup().get();
        app.pump();

        Peer first = Peer.connectToApp();
        first.send(InviteMessageInvoker.class, invite("Remote"));
        // The app sends its own profile back before the user has decided on the invite.
        Message profile = first.await(app, PlayerInfoMessageInvoker.class);
        assertEquals("Player", new Gson().fromJson(profile.getData(), PlayerSocialInfo.class).getName());
        InviteDialog dialog = openInvite(app, players, "Remote");
        dialog.findViewById(R.id.cancel).performClick();
        // Declining closes the dialog, and then the first peer receives cancel-invite.
        assertTrue(dialog.isFinishing());
        first.await(app, CancelInviteMessageInvoker.class);

        Peer second = Peer.connectToApp();
        second.send(InviteMessageInvoker.class, invite("Remote"));
        dialog = openInvite(app, players, "Remote");
        dialog.findViewById(R.id.confirm).performClick();
        // Accepting sends start-game to the second peer and starts ShipsArrangementActivity from
        // the dialog.
        second.await(app, StartGameInvoker.class);
        Intent intent = shadowOf(dialog).getNextStartedActivity();
        assertEquals(ShipsArrangementActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ShipsArrangementActivity.class, intent).setup();
        String opponent = BattleShipApplication.getInstance().getSettings().getPlayerAddress();
        // Once the arrangement screen is set up, the settings hold the opponent as Peer.ADDRESS
        // plus a port.
        assertTrue(opponent.startsWith(Peer.ADDRESS + ":"));

        // while I play that peer, another invite is refused
        Peer third = Peer.connectToApp();
        third.send(InviteMessageInvoker.class, invite("Someone else"));
        third.await(app, CancelInviteMessageInvoker.class);
        // While an opponent is set, a new invite is answered with cancel-invite, and the stored
        // opponent stays unchanged.
        assertEquals(opponent, BattleShipApplication.getInstance().getSettings().getPlayerAddress());

        first.close();
        second.close();
        third.close();
        // Stopping must free port 9999, otherwise the ServerSocket below fails to bind.
        app.stop();
        // the destroyed service has freed its port
        new ServerSocket(9999).close();
    }
}
