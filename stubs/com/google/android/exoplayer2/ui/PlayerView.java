// Stand-in for the media player library (not served here): the view that shows a player. A
// renderer is not rebuilt, so it only holds the player it shows.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.x1_2;

public class PlayerView extends FrameLayout {
    private x1_2 player;

    public PlayerView(Context context) {
        super(context);
    }

    /**
     * Unlike the library's view, this does not check that it is called on the main looper.
     */
    public void setPlayer(x1_2 player) {
        this.player = player;
    }

    public x1_2 getPlayer() {
        return player;
    }
}
