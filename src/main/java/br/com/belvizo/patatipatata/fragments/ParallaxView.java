/*
 * Turns accelerometer readings into a pixel offset and draws the image shifted by it. init must
 * run before registerSensorListener, or registration is skipped without any error. The view
 * neither registers nor unregisters by itself, so callers must pair the two calls with their own
 * lifecycle.
 */
package br.com.belvizo.patatipatata.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image that shifts its picture with the device's tilt, read from the accelerometer.
 */
public class ParallaxView extends ImageView implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Pixels of shift per m/s² of change in gravity.
     */
    private int movementMultiplier = 3;
    private int minimumMovedPixelsToUpdate = 1;
    private int offsetX;
    private int offsetY;
    /**
     * Null until the first reading after registration; registerSensorListener clears it, so each
     * registration takes the device's pose at that moment as the new rest.
     */
    private float[] restingGravity;

    public ParallaxView(Context context) {
        super(context);
    }

    public ParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setMovementMultiplier(int movementMultiplier) {
        this.movementMultiplier = movementMultiplier;
    }

    public void setMinimumMovedPixelsToUpdate(int minimumMovedPixelsToUpdate) {
        this.minimumMovedPixelsToUpdate = minimumMovedPixelsToUpdate;
    }

    public void registerSensorListener() {
        if (sensorManager != null && sensor != null) {
            restingGravity = null;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterSensorListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first reading is how the device is held; gravity's change along x and y since then
        // (m/s², at most about 9.8 each way) moves the picture against the tilt.
        if (restingGravity == null) {
            restingGravity = new float[]{event.values[0], event.values[1]};
        }
        // x is negated so the picture moves against the tilt. For example, gravity x going from
        // 0.0 to 2.5 with multiplier 3 gives -7.5, and the cast truncates that toward zero to -7
        // pixels.
        int newOffsetX = (int) (-(event.values[0] - restingGravity[0]) * movementMultiplier);
        int newOffsetY = (int) ((event.values[1] - restingGravity[1]) * movementMultiplier);

        // Redraws only when either axis moved by at least the threshold. With the default 1, any
        // change in the truncated offset redraws; a threshold of 0 redraws on every event.
        if (Math.abs(newOffsetX - offsetX) >= minimumMovedPixelsToUpdate || Math.abs(newOffsetY - offsetY) >= minimumMovedPixelsToUpdate) {
            offsetX = newOffsetX;
            offsetY = newOffsetY;
            invalidate();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the translation from affecting anything drawn after the image; the
        // view's bounds stay put and only the picture moves inside them.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        super.onDraw(canvas);
        canvas.restore();
    }
}
