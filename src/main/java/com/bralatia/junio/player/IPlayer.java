package com.bralatia.junio.player;

/**
 * A player that the screens start, pause and release.
 */
public interface IPlayer {
    void startPlayer();

    void pausePlayer();

    void release();
}
