/*
 * Listens to the accelerometer and forwards its three axis values to the Context that created it,
 * at most once every 500 ms. Each event is stored and sensorChanged is posted to a Handler.
 * sensorChanged applies the rate limit, copies the values into a reused array and calls the host.
 * onResume registers the listener and onPause unregisters it.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public class MySensorManager
{
    Context context;
    SensorManager sensorManager;
    OnMySensorChangedListener host;
    Sensor sensorAcceleration;

    float[] valuesGravity = new float[3];
    long lastTimeOfSentData = 0;

    SensorEvent transferredEvent;


    Handler sensorChangedHandler;


    SensorEventListener listener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            {
                transferredEvent = event;

                // A new Handler per event, bound to the Looper of the thread delivering it. The
                // Runnable reads transferredEvent when it runs, so it forwards the most recently
                // stored event.
                sensorChangedHandler = new Handler();
                sensorChangedHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sensorChanged();
                    }
                });
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {

        }
    };

    public void onResume()
    {
        try
        {
            sensorManager.registerListener(listener, sensorAcceleration, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onPause()
    {
        try
        {
            sensorManager.unregisterListener(listener);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public interface OnMySensorChangedListener
    {
        void OnSensorChanged(final float[] sensorValues);
    }

    public MySensorManager(Context _context)
    {
        this.context = _context;
        // The Context must implement OnMySensorChangedListener, or this cast throws
        // ClassCastException.
        this.host = (OnMySensorChangedListener) context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorAcceleration = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);



    }
    public void sensorChanged()
    {
        // Forward at most one reading every 500 ms
        if (lastTimeOfSentData > 0 && System.currentTimeMillis() - lastTimeOfSentData < 500)
            return;

        lastTimeOfSentData = System.currentTimeMillis();

        for (int i = 0; i < 3; ++i)
            valuesGravity[i] = transferredEvent.values[i];
        // The same array is passed on every call and overwritten by the next forwarded reading, so
        // a host that keeps the values must copy them.
        host.OnSensorChanged(valuesGravity);
    }

}
