package com.ixlerel.dev425039.app710032;

/**
 * Kind of player a screen asks AudioService for. Intents carry it as its ordinal in the
 * PLAYER_TYPE extra, and the service's STATE_CHANGED broadcast sends it back the same way.
 */
public enum PlayerType {
    STREAM
}
