/*
 * Loads the memory game's four effect sounds once into a shared SoundPool and plays them on
 * request, as a singleton created on first use. Each play method checks ZUSoundManager's effects
 * setting at call time, so turning effects off takes hold without reloading anything.
 */
package br.com.belvizo.zumemorygame;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.support.sound.ZUSoundManager;

public class GameSoundManager {

    private static GameSoundManager instance = null;
    private SoundPool soundPool;
    private int flipCard, answerRight, answerWrong, gameWin;
    /**
     * Full volume on both channels, no looping (0) and normal playback speed (1), shared by every
     * play call.
     */
    private final int VOLUME_LEFT = 1;
    private final int VOLUME_RIGHT = 1;
    private final int PRIORITY = 1;
    private final int LOOP = 0;
    private final int RATE = 1;

    private GameSoundManager(){
        Context context = ZUApplication.getContext();
        // Allows up to 10 sounds at once on the music stream. The last argument is sample-rate
        // quality, where 0 is the default.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        // Looks the sound up by name in the running app's package first, so an app can supply its
        // own file under that name. When getIdentifier returns 0, this module's R.raw sound is
        // loaded instead.
        int fileID = context.getResources().getIdentifier("ga_card_right",
                "raw", context.getPackageName());
        if(fileID != 0) {
            answerRight = soundPool.load(context, fileID, PRIORITY);
        } else {
            answerRight = soundPool.load(context, R.raw.ga_card_right, PRIORITY);
        }

        fileID = context.getResources().getIdentifier("ga_card_wrong",
                "raw", context.getPackageName());
        if(fileID != 0) {
            answerWrong = soundPool.load(context, fileID, PRIORITY);
        } else {
            answerWrong = soundPool.load(context, R.raw.ga_card_wrong, PRIORITY);
        }

        fileID = context.getResources().getIdentifier("ga_flip_card",
                "raw", context.getPackageName());
        if(fileID != 0) {
            flipCard = soundPool.load(context, fileID, PRIORITY);
        } else {
            flipCard = soundPool.load(context, R.raw.ga_flip_card, PRIORITY);
        }

        // The win sound has no R.raw branch: when the name is not found, gameWin keeps its default
        // 0.
        fileID = context.getResources().getIdentifier("ga_win",
                "raw", context.getPackageName());
        if(fileID != 0) {
            gameWin = soundPool.load(context, fileID, PRIORITY);
        }


    }
    public static GameSoundManager getInstance() {
        if (instance == null) {
            instance = new GameSoundManager();
        }
        return instance;
    }
    public void playAnswerRight(){
        if(ZUSoundManager.getInstance().isFXEnabled()) {
            soundPool.play(answerRight, VOLUME_LEFT, VOLUME_RIGHT, PRIORITY, LOOP, RATE);
        }
    }
    public void playAnswerWrong(){
        if(ZUSoundManager.getInstance().isFXEnabled()) {
            soundPool.play(answerWrong, VOLUME_LEFT, VOLUME_RIGHT, PRIORITY, LOOP, RATE);
        }
    }
    public void playWin(){
        if(ZUSoundManager.getInstance().isFXEnabled()) {
            soundPool.play(gameWin, VOLUME_LEFT, VOLUME_RIGHT, PRIORITY, LOOP, RATE);
        }
    }
    public void playFlipCard(){
        if(ZUSoundManager.getInstance().isFXEnabled()) {
            soundPool.play(flipCard, VOLUME_LEFT, VOLUME_RIGHT, PRIORITY, LOOP, RATE);
        }
    }
}
