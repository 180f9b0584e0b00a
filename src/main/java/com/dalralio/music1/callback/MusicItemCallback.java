/*
 * Asks for the music item at the given list position to be downloaded.
 */
package com.dalralio.music1.callback;

public interface MusicItemCallback {
    void downloadMusic(int position);
}
