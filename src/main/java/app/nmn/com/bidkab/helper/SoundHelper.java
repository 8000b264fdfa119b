package app.nmn.com.bidkab.helper;

import android.content.Context;
import android.media.MediaPlayer;

import app.nmn.com.bidkab.R;

public class SoundHelper {

    /**
     * Each call creates and starts a new player for R.raw.elara, released when the sound ends.
     */
    public static void playDefSound(Context context) {
        MediaPlayer mp;
        mp = MediaPlayer.create(context, R.raw.elara);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.start();
    }


}
