/*
 * Opens the players screen fresh in setUp, after putting a new Session into that class's static
 * field. The tests check the header's name, score and weapon counts, and the profile and terms
 * flow. They also check how SocialManager reconciles the cached score with the session's score,
 * and the purchase dialog, with payment results fed straight into its presenter. The rest cover
 * the external backup of the weapon counts, the About screen, and the back key's exit dialog.
 * Counts are read through the application's BattleShipSettings.
 */
package com.quararix.android.apps.battleship;

import static com.quararix.android.apps.battleship.Screens.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quararix.android.apps.battleship.settings.BattleShipSettings;
import com.quararix.android.apps.battleship.ui.about.AboutActivity;
import com.quararix.android.apps.battleship.ui.dialog.ExitDialog;
import com.quararix.android.apps.battleship.ui.players.PlayersSearchActivity;
import com.quararix.android.apps.battleship.ui.purchase.PurchaseDialog;
import com.quararix.android.apps.battleship.ui.purchase.PurchasePresenter;
import com.samsungapps.plasma.PurchasedItemInformation;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;
import com.scoreloop.client.android.ui.ProfileScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The players screen's header and what it opens: profile, purchase, About, exit.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderScreensTest {

    private ActivityController<PlayersSearchActivity> controller;
    private PlayersSearchActivity players;

    private BattleShipSettings settings() {
        return BattleShipApplication.getInstance().getSettings();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        // the social stand-in keeps its session for the process; each test starts a new one
        ReflectionHelpers.setStaticField(Session.class, "currentSession", new Session());
        controller = Robolectric.buildActivity(PlayersSearchActivity.class).setup();
        players = controller.get();
    }

    @Test
    public void headerShowsTheSocialUserAndTheWeaponCountsReadAgainOnReturn() {
        assertEquals("Player", text(players, R.id.name));
        // A fresh session and settings give a score of 0 and no weapons.
        assertEquals("Score: 0", text(players, R.id.points));
        assertEquals("0", text(players, R.id.radarCount));

        settings().setRadarsCount(2);
        settings().setMinesCount(3);
        settings().setAirstrikeCount(1);
        // Pausing and resuming makes the screen read the counts again; without it the header would
        // still show the old values.
        controller.pause().resume();
        assertEquals("2", text(players, R.id.radarCount));
        assertEquals("3", text(players, R.id.mineCount));
        assertEquals("1", text(players, R.id.airCount));
    }

    @Test
    public void profileAsksForTheTermsWhilePendingThenOpensTheProfileScreen() {
        TermsOfService terms = Session.getCurrentSession().getUsersTermsOfService();
        // While the terms are pending, the profile click accepts them in the session before it
        // opens the profile. The second click, with the terms already accepted, opens the profile
        // directly.
        terms.setStatus(TermsOfService.Status.PENDING);
        players.findViewById(R.id.profile).performClick();
        assertEquals(TermsOfService.Status.ACCEPTED, terms.getStatus());
        openStarted(players, ProfileScreenActivity.class);

        players.findViewById(R.id.profile).performClick();
        openStarted(players, ProfileScreenActivity.class);
    }

    @Test
    public void scoreIsKeptInTheCacheAndTheServiceAndTheHigherOneWins() {
        com.quararix.android.apps.battleship.social.SocialManager social =
                BattleShipApplication.getInstance().getSocialManager();
        // sendScore writes the score both to the local cache and to the session.
        social.sendScore(4);
        assertEquals(4, social.getCachedScore());
        assertEquals(4, Session.getCurrentSession().getScore().getResult().intValue());

        // a lower score is not sent
        social.sendScore(2);
        assertEquals(4, Session.getCurrentSession().getScore().getResult().intValue());

        // the service's higher score raises the cache
        ReflectionHelpers.callInstanceMethod(social, "sendScore",
                ReflectionHelpers.ClassParameter.from(int.class, 9),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        // The private overload called above, with 9 and false, leaves the session at 9. The cache
        // is then forced down to 1 by writing KEY_SCORE in the same preferences file, so
        // requestScore finds the session higher and raises the cache to 9.
        BattleShipApplication.getInstance().getSharedPreferences("settings", 0).edit().putInt("KEY_SCORE", 1).commit();
        social.requestScore();
        assertEquals(9, social.getCachedScore());
        // The raised score also reaches the header of the open screen.
        assertEquals("Score: 9", text(players, R.id.points));

        // a higher cached score is sent to the service
        BattleShipApplication.getInstance().getSharedPreferences("settings", 0).edit().putInt("KEY_SCORE", 12).commit();
        // Now the cache holds 12, above the session's 9, so requestScore sends 12 to the session.
        social.requestScore();
        assertEquals(12, Session.getCurrentSession().getScore().getResult().intValue());
    }

    private PurchaseDialog openPurchase() {
        players.findViewById(R.id.weapon).performClick();
        return openStarted(players, PurchaseDialog.class);
    }

    /**
     * Calls the presenter's completion callback directly, with a result code and an item id. Code
     * 0 with a known pack id adds that pack's weapons. Any other code, or an id that matches no
     * pack, shows the failure dialog with the code.
     */
    private static void pay(PurchaseDialog purchase, int code, final String itemId) {
        PurchasePresenter presenter = ReflectionHelpers.getField(purchase, "presenter");
        presenter.onPurchaseItemFinished(1, code, new PurchasedItemInformation() {
            @Override
            public String getItemId() {
                return itemId;
            }
        });
    }

    @Test
    public void theBillingStandInAnswersUnpaidAndNoCountChanges() {
        PurchaseDialog purchase = openPurchase();
        purchase.findViewById(R.id.pack_2).performClick();
        // With no payment completed, clicking a pack ends in the cancel toast, no count changes,
        // and the dialog stays open.
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(0, settings().getAirstrikeCount() + settings().getMinesCount() + settings().getRadarsCount());
        assertFalse(purchase.isFinishing());
        purchase.findViewById(R.id.exit).performClick();
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void paidPacksAddTheirWeaponsAndErrorsShowTheCode() {
        PurchaseDialog purchase = openPurchase();
        pay(purchase, 0, PurchasePresenter.Pack.PACK_1.getItemId());
        // PACK_1 adds 1 airstrike, 3 mines and 2 radars, and then closes the dialog.
        assertEquals(1, settings().getAirstrikeCount());
        assertEquals(3, settings().getMinesCount());
        assertEquals(2, settings().getRadarsCount());
        assertTrue(purchase.isFinishing());

        purchase = openPurchase();
        pay(purchase, 0, PurchasePresenter.Pack.PACK_2.getItemId());
        pay(purchase, 0, PurchasePresenter.Pack.PACK_3.getItemId());
        // The same dialog takes both results. PACK_2 and PACK_3 together add 30 airstrikes, 40
        // mines and 25 radars to PACK_1's 1, 3 and 2, giving 31, 43 and 27.
        assertEquals(31, settings().getAirstrikeCount());
        assertEquals(43, settings().getMinesCount());
        assertEquals(27, settings().getRadarsCount());

        purchase = openPurchase();
        // Code 0 with an id that matches no pack still fails, and the dialog shows code 0.
        pay(purchase, 0, "000000000000");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Purchase failed, code 0", shadowOf(dialog).getMessage().toString());
        pay(purchase, 7, null);
        assertEquals("Purchase failed, code 7",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither failure changed any count.
        assertEquals(31, settings().getAirstrikeCount());
    }

    @Test
    public void countsAreBackedUpAndRestoredWhenAllAreZero() throws IOException {
        // Each count setter rewrites this file as three ints: airstrikes, mines, then radars.
        // After airstrike 4 and mines 5 it therefore holds 4, 5, 0.
        File backup = new File(Environment.getExternalStorageDirectory(), "ebs.data");
        settings().setAirstrikeCount(4);
        settings().setMinesCount(5);
        DataInputStream in = new DataInputStream(new FileInputStream(backup));
        assertEquals(4, in.readInt());
        assertEquals(5, in.readInt());
        assertEquals(0, in.readInt());
        in.close();

        DataOutputStream out = new DataOutputStream(new FileOutputStream(backup));
        out.writeInt(7);
        out.writeInt(8);
        out.writeInt(9);
        out.close();
        // counts that are not all zero are kept
        assertEquals(4, new BattleShipSettings(BattleShipApplication.getInstance()).getAirstrikeCount());

        // Setting the counts to 0 also rewrites the backup with zeros, so the file is written
        // again below with 7, 8 and 9.
        settings().setAirstrikeCount(0);
        settings().setMinesCount(0);
        out = new DataOutputStream(new FileOutputStream(backup));
        out.writeInt(7);
        out.writeInt(8);
        out.writeInt(9);
        out.close();
        BattleShipSettings restored = new BattleShipSettings(BattleShipApplication.getInstance());
        // With every stored count at zero, a new settings object takes the counts from the backup
        // in file order.
        assertEquals(7, restored.getAirstrikeCount());
        assertEquals(8, restored.getMinesCount());
        assertEquals(9, restored.getRadarsCount());
    }

    @Test
    public void aboutShowsTheVersionOpensTheLinkAndCloses() {
        players.findViewById(R.id.info).performClick();
        AboutActivity about = openStarted(players, AboutActivity.class);
        // The version line is built from the manifest's versionName.
        assertEquals("Version 1.0", text(about, R.id.version));
        about.findViewById(R.id.link).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link opens a VIEW intent on the URL held in that string resource.
        assertEquals(about.getString(R.string.quararix_link_url), browser.getDataString());
        about.findViewById(R.id.exit).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void backAsksThroughTheExitDialogAndClosesOnlyOnConfirm() {
        // The back key opens the exit dialog instead of closing the screen.
        players.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ExitDialog dialog = openStarted(players, ExitDialog.class);
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        // Robolectric does not pass the dialog's result back by itself, so receiveResult hands it
        // to the players screen; a cancel leaves that screen open.
        shadowOf(players).receiveResult(new Intent(players, ExitDialog.class), Activity.RESULT_CANCELED, null);
        assertFalse(players.isFinishing());

        players.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = openStarted(players, ExitDialog.class);
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        shadowOf(players).receiveResult(new Intent(players, ExitDialog.class), Activity.RESULT_OK, null);
        // A confirm result makes the players screen finish.
        assertTrue(players.isFinishing());

        // a score reply that comes after the screen is gone reaches no header
        controller.pause().stop().destroy();
        // The test passes as long as this late reply throws nothing once the screen is destroyed.
        BattleShipApplication.getInstance().getSocialManager().requestScore();
    }
}
