/*
 * Binds a player's picture, name and score into the image and two text views found in a given
 * layout; setLayout can rebind to another view, and setPlayerInfo fills or clears them.
 */
package com.quararix.android.apps.battleship.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PlayerViewManager {

    private Context context;
    private ImageView imageView;
    private TextView name;
    private TextView points;

    public PlayerViewManager(View view) {
        setLayout(view);
    }

    public void setLayout(View view) {
        imageView = view.findViewById(R.id.imageView);
        name = view.findViewById(R.id.name);
        points = view.findViewById(R.id.points);
        this.context = view.getContext();
    }

    public void setPlayerInfo(PlayerSocialInfo playerInfo) {
        // A null player clears both texts and shows the placeholder picture but leaves the text
        // views' visibility unchanged.
        if (playerInfo == null) {
            points.setText("");
            name.setText("");
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_profile_holder);
        } else {
            points.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            //set user image
            String image = playerInfo.getImage();
            if (TextUtils.isEmpty(image)) {
                imageView.setImageResource(R.drawable.ic_profile_holder);
            } else if ("image".equalsIgnoreCase(image)) {
                imageView.setImageResource(R.drawable.ic_player_android_big);
            } else {
                ImageLoader.getInstance().displayImage(image, imageView);
            }
            //set name
            String nameText = playerInfo.getName();
            if (TextUtils.isEmpty(nameText)) {
                name.setText("");
            } else {
                name.setText(nameText);
            }
            // set score
            int score = playerInfo.getScore();
            // The score is formatted through the player_score string resource, using the context
            // taken from the bound view.
            points.setText(context.getString(R.string.player_score, score));
        }
    }

    public void setScoreVisibility(boolean visible) {
        // Passing true does not restore the text; the score reappears only on the next
        // setPlayerInfo.
        if (!visible) {
            points.setText("");
        }
    }
}
