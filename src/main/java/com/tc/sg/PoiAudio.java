/*
 * Plays the audio clips of one POI in order through a single MediaPlayer. The current POI, its
 * playingAudioIndex and the isLoaded flag decide whether start must prepare a clip first. Callers
 * set the POI, then start, pause, seek or pick a clip, and call release at the end. Each state
 * change sends AUDIO_BROADCAST carrying this player's id so listeners can refresh.
 */
package com.tc.sg;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class PoiAudio {
    public static final String AUDIO_BROADCAST = "com.touchchina.action.AUDIO_BROADCAST";
    public static final String BROADCAST_ID = "BROADCAST_ID";

    private int poiAudioId;
    private Context context;
    private AssetFileDescriptor assetFileDescriptor;
    private MediaPlayer mediaPlayer;
    private SGData.PoiData.PoiPoint poiPoint;
    private Intent broadcastIntent;
    private boolean isLoaded;


    public PoiAudio(Context context, int id) {
        poiAudioId = id;
        broadcastIntent = new Intent(AUDIO_BROADCAST);
        broadcastIntent.putExtra(BROADCAST_ID, poiAudioId);

        this.context = context;
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After a clip ends, the next one is loaded and started. After the last one, the
                // index goes back to 0 and the first clip is prepared but not started. With three
                // clips, the end of clip 2 leaves clip 0 ready and paused.
                if (poiPoint != null) {
                    if (poiPoint.playingAudioIndex < poiPoint.audios.size() - 1) {
                        poiPoint.playingAudioIndex++;
                        setAudio();
                        start();
                    } else {
                        poiPoint.playingAudioIndex = 0;
                        setAudio();
                        sendBroadcast();
                    }
                }
            }
        });
        poiPoint = null;
        isLoaded = false;
    }

    public int getPoiAudioId(){
        return poiAudioId;
    }

    public void setAudioPOI(SGData.PoiData.PoiPoint poiPoint) {
        // Setting the same POI again (same id) leaves playback and its clip index untouched. A
        // different POI stops and resets the player so the next start loads its clip.
        if (this.poiPoint == null) {
            this.poiPoint = poiPoint;
            isLoaded = false;
        } else if (poiPoint.id != this.poiPoint.id) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            this.poiPoint = poiPoint;
            isLoaded = false;
        }
    }

    /**
     * Needs a POI to be set. Clearing isLoaded makes start load the chosen clip through setAudio,
     * which resets the player first.
     */
    public void playSelectedAudio(int index) {
        mediaPlayer.stop();
        poiPoint.playingAudioIndex = index;
        isLoaded = false;
        start();
    }

    public SGData.PoiData.PoiPoint getAudioPOI() {
        return poiPoint;
    }


    private void setAudio() {
        if (poiPoint != null) {
            // The player is reset so it is in the idle state that setDataSource requires.
            mediaPlayer.reset();
            try {
                String audioURL = poiPoint.audios.get(poiPoint.playingAudioIndex).url;
                // Asset clips live inside the package, so they are opened by file descriptor with
                // an offset and a length instead of by URL.
                if (audioURL.startsWith("file:///android_asset/")) {
                    assetFileDescriptor = context.getResources().getAssets()
                            .openFd(audioURL.substring("file:///android_asset/".length()));
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                            assetFileDescriptor.getStartOffset(),
                            assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                } else
                    mediaPlayer.setDataSource(audioURL);
                // Prepares on the calling thread, which blocks until the clip is ready. Only an
                // IOException is caught.
                mediaPlayer.prepare();

                isLoaded = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void start() {
        if (!isLoaded)
            setAudio();
        // A clip that failed to load is not started.
        if (isLoaded) {
            mediaPlayer.start();
            sendBroadcast();
        }
    }

    public void pause() {
        mediaPlayer.pause();
        sendBroadcast();
    }

    private void sendBroadcast() {
        context.sendBroadcast(broadcastIntent);
    }

    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public String getPlayingAudioName() {
        return poiPoint != null ? poiPoint.title + ": " + poiPoint.audios.get(poiPoint.playingAudioIndex).name : "";
    }

    public boolean isRelease() {
        return mediaPlayer == null;
    }

    /**
     * After this only getDuration, getCurrentPosition and isRelease handle the null player. The
     * broadcast lets listeners see that playback has ended.
     */
    public void release() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;

        sendBroadcast();
        isLoaded = false;
        poiPoint = null;
        context = null;
    }

    /**
     * Tests whether a URL can be played by preparing it on a temporary player, which is released
     * on both the success and the failure path.
     */
    public static boolean isAudioSupport(Context context, String url) {
        boolean result;
        MediaPlayer tempMediaPlayer = new MediaPlayer();
        try {
            if (url.startsWith("file:///android_asset/")) {
                AssetFileDescriptor assetFileDescriptor = context.getResources().getAssets()
                        .openFd(url.substring("file:///android_asset/".length()));
                tempMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            } else
                tempMediaPlayer.setDataSource(url);
            tempMediaPlayer.prepare();
            tempMediaPlayer.release();
            result = true;
        } catch (IOException e) {
            tempMediaPlayer.release();
            result = false;
        }
        return result;
    }
}
