package com.bridato.syncdrive.android.model.musicplayer;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The lock screen and headset controls of the player: its playback state, the buttons it takes
 * and the metadata of the song (keys are MediaMetadataRetriever's and the editor's).
 */
public class RemoteControlClientCompat {

    private final RemoteControlClient client;

    public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
        this.client = new RemoteControlClient(mediaButtonIntent);
    }

    final RemoteControlClient getActualRemoteControlClient() {
        return client;
    }

    /** One of the RemoteControlClient.PLAYSTATE_ values, e.g. 3 for playing. */
    public void setPlaybackState(int state) {
        client.setPlaybackState(state);
    }

    /** RemoteControlClient.FLAG_KEY_MEDIA_ flags. */
    public void setTransportControlFlags(int flags) {
        client.setTransportControlFlags(flags);
    }

    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(client.editMetadata(startEmpty));
    }

    /** Collects metadata changes until apply. */
    public static class MetadataEditorCompat {
        private final RemoteControlClient.MetadataEditor editor;

        MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
            this.editor = editor;
        }

        public MetadataEditorCompat putString(int key, String value) {
            editor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putLong(int key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            editor.putBitmap(key, bitmap);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
