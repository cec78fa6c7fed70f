// Stand-in for the maker's library com.cynevel.lib (not served): MediaPlayManger, written from its
// callers. One shared MediaPlayer that plays one audio address at a time.
package com.cynevel.lib.module.media;

import android.media.MediaPlayer;

import com.cynevel.lib.utils.LogUtil;

import java.io.IOException;

public final class MediaPlayManger {
    private static MediaPlayManger instance;

    private MediaPlayer player;
    private float volume = 1f;

    private MediaPlayManger() {
    }

    public static synchronized MediaPlayManger getInstance() {
        if (instance == null) {
            instance = new MediaPlayManger();
        }
        return instance;
    }

    /** Stops what plays now and starts url once it is prepared. */
    public void play(String url) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            p.setVolume(volume, volume);
            p.start();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            LogUtil.e("MediaPlayManger", "play failed: " + url + " (" + what + ", " + extra + ")");
            return false;
        });
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtil.e("MediaPlayManger", "play failed: " + url, e);
            stop();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Volume 0..1 for both channels, kept for the next play too. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
