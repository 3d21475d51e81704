/*
 * Produces random integers in [min, max) on a repeating Handler schedule and reports each one to a
 * RandomDisplay. start sets the bounds and interval, then posts the ticker, which publishes a
 * value and reposts itself while running is true. stopTicking clears the flag and any pending
 * post, and reset also clears started and returns the display to slider mode.
 */
package ixdevex.random;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ThreadLocalRandom;

class RandomCycler {

    /**
     * A Handler made with no looper binds to the creating thread; MainActivity builds this in
     * onCreate, so ticks run on the main thread.
     */
    private Handler handler = new Handler();
    private RandomDisplay listener;
    private Context context;
    private int minValue = 0; //inclusive lower bound
    private int maxValue = 100; //exclusive upper bound
    private int intervalMillis = 50;
    private boolean started = false;
    /**
     * Integer.MIN_VALUE until the first tick.
     */
    private int currentValue = Integer.MIN_VALUE;

    private boolean running = false;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if(running) {
                // nextInt needs min < max, which startGenerator ensures. Example: min 1, max 7
                // yields 1 to 6.
                currentValue = ThreadLocalRandom.current().nextInt(minValue, maxValue);
                listener.showResult(currentValue); //Publish result to listener.

                handler.postDelayed(ticker, intervalMillis);
            }
        }
    };


    RandomCycler(Context context, RandomDisplay listener) {
        this.context = context;
        this.listener = listener;
        // The display enters slider mode as soon as the generator is built.
        listener.showSliderControls();
    }

    private void setMaxValue(int max){
            maxValue = max;
    }

    private void setMinValue(int min){
        minValue = min;
    }

    /**
     * A speed matching none of the three strings keeps the previous interval, 50 ms at first.
     */
    private void setIntervalFromSpeed(String speed){

        //Set the appropriate interval time based on the speed setting
        if(context.getString(R.string.pref_vaule_fastest).equalsIgnoreCase(speed)){
            intervalMillis = 50;
        } else if(context.getString(R.string.pref_value_average).equalsIgnoreCase(speed)){
            intervalMillis = 150;
        } else if(context.getString(R.string.pref_value_slow).equalsIgnoreCase(speed)){
            intervalMillis = 300;
        }
    }

    int getCurrentValue(){
        return currentValue;
    }

    boolean isStarted(){return  started;}

    boolean isRunning(){return running;}

    void reset(){
        started = false;
        stopTicking();
        listener.showSliderControls();
    }

    void start(int min, int max, String speed){

        setMinValue(min);
        setMaxValue(max);
        setIntervalFromSpeed(speed);

        running = true;
        started = true;
        handler.removeCallbacks(ticker); //a restart while running keeps a single chain of ticks
        handler.postDelayed(ticker, intervalMillis);
        listener.showResultControls();
    }

    void stopTicking(){

        running = false;
        handler.removeCallbacks(ticker);
        listener.hideControls();
    }
}
