/*
 * Watches the default accelerometer and calls a callback whenever the total acceleration goes
 * above 1.7 g. The constructor looks up the SensorManager and the sensor, and throws
 * NullPointerException if either is missing. registerListener and unregisterListener start and
 * stop delivery at the normal delay. onSensorChanged turns each axis into g and compares the
 * magnitude with the threshold. The callback can be swapped at any time, and while it is null,
 * readings are ignored.
 */
package com.ralrebex.szxb.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.FloatMath;

public class ShakeWidgetManager implements SensorEventListener
{
    public static final String TAG = "ShakeWidgetManager";
    
    /**
     * 摇晃判定阈值（单位：g）
     */
    public static final float SHAKE_THRESHOLD_GRAVITY = 1.7f;
    
    /**
     * 传感器管理类
     */
    private SensorManager mSensorManager;
    
    /**
     * 加速度传感器
     */
    private Sensor mSensor;
    /**
     * 摇晃监听器
     */
    private OnShakeEventListener mOnShakeEventListener;
    
    public interface OnShakeEventListener 
    {
        void onShake();
    }
    
    /**
     * 构造器
     * 
     * @param context 上下文对象
     * @param onShakeEventListener 监听器
     * @throws NullPointerException 无法获取传感器管理类或加速度传感器时抛出
     */
    public ShakeWidgetManager(Context context,OnShakeEventListener onShakeEventListener) throws NullPointerException
    {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null)
        {
            throw new NullPointerException("Get the instance of the SensorManager exception.");
        }
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mSensor == null)
        {
            throw new NullPointerException("Get the instance of the Sensor exception.");
        }
        this.mOnShakeEventListener = onShakeEventListener;
    }
    
    /**
     * 注册传感器监听
     *
     * @return 是否注册成功
     */
    public boolean registerListener()
    {
         // Returns whatever SensorManager reports, so false means no readings will arrive.
         return mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    /**
     * 取消传感器监听
     */
    public void unregisterListener()
    {
        // Removes this listener from every sensor it was registered on.
        mSensorManager.unregisterListener(this);
    }
    /**
     * 重新设置摇晃监听器
     * 
     * @param onShakeEventListener 监听器
     */
    public void setOnShakeEventListener(OnShakeEventListener onShakeEventListener)
    {
        this.mOnShakeEventListener = onShakeEventListener;
    }
    
    /**
     * Accuracy changes are ignored; only the values feed the test.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        
    }
    
    @SuppressLint("FloatMath")
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (this.mOnShakeEventListener != null)
        {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;
            // At rest the reading is about (0, 0, 9.81), which gives roughly 1.0 g. A reading of
            // (15, 8, 5) gives 1.53, 0.82 and 0.51 g, so sqrt(3.27) is about 1.81.
            float gForce = FloatMath.sqrt(gX * gX + gY * gY + gZ * gZ);
            
            // No time gap is enforced, so each reading above 1.7 g fires onShake and one shake can
            // fire it several times.
            if (gForce > SHAKE_THRESHOLD_GRAVITY)
            {
                this.mOnShakeEventListener.onShake();
            }
        }
    }
}
