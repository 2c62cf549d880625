/*
 * Fills the header from two sources: the social manager pushes name, avatar and score through
 * listener callbacks, and weapon counts are read from settings on each resume. onCreateView binds
 * views, paints placeholders by calling userDataUpdated(null, null), registers itself and requests
 * user and score. onResume requests both again, and onDestroyView removes both listeners. Clicks
 * are routed by comparing the clicked view with the three stored clickable views.
 */
package com.quararix.android.apps.battleship.ui.players;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;
import com.quararix.android.apps.battleship.social.OnUserDataUpdatedListener;
import com.quararix.android.apps.battleship.social.OnUserScoreUpdatedListener;
import com.quararix.android.apps.battleship.social.SocialManager;
import com.quararix.android.apps.battleship.ui.about.AboutActivity;
import com.quararix.android.apps.battleship.ui.purchase.PurchaseDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Header that shows the player's name, avatar, score and weapon counts, with buttons for profile
 * settings, purchases and info. It registers as the social manager's user data and score listener
 * while its view exists.
 */
public class PlayerInfoFragment extends Fragment implements View.OnClickListener,
        OnUserDataUpdatedListener, OnUserScoreUpdatedListener {

    private TextView score;
    private TextView playerName;
    private ImageView userAvatar;

    private Button profileSettings;

    private TextView mineCount;
    private TextView radarCount;
    private TextView airstriceCount;
    private View weapon;

    private View info;

    /**
     * Taken from the application in onCreateView, so onResume and onDestroyView depend on that
     * call having run first, which the fragment lifecycle ensures.
     */
    private SocialManager socialManager;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

    }

    @Override
    public void onClick(View v) {
        if (v.equals(profileSettings)) {
            socialManager.showProfileSettings(getActivity());
        }

        if (weapon == v) {
            PurchaseDialog.show(getActivity());
        }

        if (info == v) {
            AboutActivity.show(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_player_info, container, false);
        score = view.findViewById(R.id.points);
        playerName = view.findViewById(R.id.name);
        userAvatar = view.findViewById(R.id.userAvatar);
        profileSettings = view.findViewById(R.id.profile);
        info = view.findViewById(R.id.info);

        profileSettings.setOnClickListener(this);
        info.setOnClickListener(this);

        // Runs before the manager is fetched. The null name and URL hit the empty checks, giving
        // no_user_name text and the placeholder avatar until real data arrives.
        userDataUpdated(null, null);
        socialManager = BattleShipApplication.getInstance().getSocialManager();
        socialManager.setUserDataUpdatedListener(this);
        socialManager.setUserScoreUpdatedListener(this);
        // Replies arrive through userDataUpdated and userScoreUpdated, which touch only views
        // already found above.
        socialManager.requestUser();
        socialManager.requestScore();

        mineCount = view.findViewById(R.id.mineCount);
        radarCount = view.findViewById(R.id.radarCount);
        airstriceCount = view.findViewById(R.id.airCount);
        weapon = view.findViewById(R.id.weapon);
        weapon.setOnClickListener(this);

        socialManager.showTosRequest(getActivity());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asked again on every resume, along with reading the counts from settings, so changes
        // made in the profile or purchase screens show on return.
        socialManager.requestUser();
        socialManager.requestScore();

        BattleShipSettings settings = BattleShipApplication.getInstance().getSettings();

        airstriceCount.setText(String.valueOf(settings.getAirstrikeCount()));
        mineCount.setText(String.valueOf(settings.getMinesCount()));
        radarCount.setText(String.valueOf(settings.getRadarsCount()));
    }

    @Override
    public void onDestroyView() {
        // The social manager lives on, so its later replies must not reach views that are gone.
        socialManager.setUserDataUpdatedListener(null);
        socialManager.setUserScoreUpdatedListener(null);
        super.onDestroyView();
    }

    @Override
    public void userDataUpdated(String name, String imageUrl) {
        // The name is set first and replaced when empty, e.g. an empty or null name becomes
        // no_user_name.
        playerName.setText(name);

        // Loaded images are cached in memory and on disc, and the profile placeholder shows while
        // loading.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory()
                .cacheOnDisc().showStubImage(R.drawable.ic_profile_holder).build();
        ImageLoader.getInstance().displayImage(imageUrl, userAvatar, defaultOptions);

        if (TextUtils.isEmpty(name)) {
            playerName.setText(R.string.no_user_name);
        }

        // With no URL the placeholder is set directly, replacing whatever the loader set.
        if (TextUtils.isEmpty(imageUrl)) {
            userAvatar.setImageResource(R.drawable.ic_profile_holder);
        }

    }

    @Override
    public void userScoreUpdated(int points) {
        // player_score is a format string receiving the point count, e.g. 120.
        score.setText(getActivity().getString(R.string.player_score, points));

    }
}
