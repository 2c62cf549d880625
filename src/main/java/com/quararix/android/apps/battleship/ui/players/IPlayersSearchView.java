/*
 * Callbacks a players-search screen implements to redraw from a model and supply a Context.
 */
package com.quararix.android.apps.battleship.ui.players;

import android.content.Context;

public interface IPlayersSearchView {

    void updateEnabled();

    void update(PlayersSearchModel playersSearchModel);

    Context getContext();
}
