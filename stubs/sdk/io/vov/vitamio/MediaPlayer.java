/*
 * Plain stand-in for the Vitamio class io.vov.vitamio.MediaPlayer: only the quality constant and the
 * listener interfaces this app uses. It plays and decodes nothing; VideoView passes an instance to
 * its listeners.
 */
package io.vov.vitamio;

public class MediaPlayer {

    public static final int VIDEOQUALITY_HIGH = 2;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }
}
