/*
 * The first getInstance call builds a two-stream SoundPool and starts loading both sounds, and
 * play calls then only use the stored sound ids. The effects flag lives in the preferences named
 * after the package and is read on every play, so a change takes effect at once.
 */
package br.com.belvizo.balboa.support.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;

/**
 * The short sounds of opening and closing a screen, played while the sound effects setting
 * (stored, on by default) is on.
 */
public class ZUSoundManager
{
    private static final String     FX_KEY = "ZUSoundManager.fx";

    private SoundPool               soundPool;
    private int                     openSound;
    private int                     closeSound;
    private SharedPreferences       sharedPreferences;

    // MARK: -
    // MARK: Initializer Methods
    private ZUSoundManager()
    {
        Context context = ZUApplication.getContext();
        this.sharedPreferences = context.getSharedPreferences( context.getPackageName(), 0 );

        // At most two sounds play at once; with both streams busy, another play stops the
        // lowest-priority stream.
        this.soundPool = new SoundPool( 2, AudioManager.STREAM_MUSIC, 0 );
        // load works asynchronously, so a play before loading finishes may be silent.
        this.openSound = this.soundPool.load( context, R.raw.balboa_open, 1 );
        this.closeSound = this.soundPool.load( context, R.raw.balboa_close, 1 );
    }

    private static class Singleton
    {
        private static final ZUSoundManager INSTANCE = new ZUSoundManager();
    }

    public static ZUSoundManager getInstance()
    {
        return Singleton.INSTANCE;
    }

    // MARK: -
    // MARK: Setting Methods
    public boolean isFXEnabled()
    {
        return this.sharedPreferences.getBoolean( FX_KEY, true );
    }

    public void setFXEnabled(boolean enabled)
    {
        // apply writes to disk in the background but updates the in-memory value at once, so the
        // next isFXEnabled call already sees the new value.
        this.sharedPreferences.edit().putBoolean( FX_KEY, enabled ).apply();
    }

    // MARK: -
    // MARK: Play Methods
    public void playOpen()
    {
        this.play( this.openSound );
    }

    public void playClose()
    {
        this.play( this.closeSound );
    }

    private void play(int soundID)
    {
        if(this.isFXEnabled())
        {
            // Full volume on both channels, priority 1, no loop (0) and normal rate (1).
            this.soundPool.play( soundID, 1, 1, 1, 0, 1 );
        }
    }
}
