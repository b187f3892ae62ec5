/*
 * A loading view whose image fills gradually: it inflates a layout, takes the image's
 * ClipDrawable, and starts a worker thread at construction. Every 40 ms the thread sends message
 * 88 to the handler, which applies mProgress as the clip level, then raises mProgress by 100 until
 * it reaches MAX_PROGRESS. stop() resets progress and ends the loop.
 */
package zm.life.style.controls;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import zm.life.style.R;

public class FillTeaupView extends FrameLayout  {

    /**
     * ClipDrawable levels run from 0 (nothing shown) to 10000 (fully shown).
     */
    private static final int MAX_PROGRESS = 10000;
    private int mProgress = 0;
    private ClipDrawable mClipDrawable;
    private boolean running;
    // Applies the current progress as the clip level on the UI thread
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only the worker thread's code 88 triggers an update.
            if(msg.what == 88){
                mClipDrawable.setLevel(mProgress);
            }
        }
    };

    public FillTeaupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FillTeaupView (Context context) {
        this(context, null, 0);
    }

    public FillTeaupView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context){
        addView(LayoutInflater.from(context).inflate(R.layout.custom_loading, null));
        ImageView progressImage = (ImageView)findViewById(R.id.iv_progress);
        // The cast requires the image's drawable to be a ClipDrawable, otherwise it throws
        // ClassCastException.
        mClipDrawable = (ClipDrawable) progressImage.getDrawable();
        final Thread progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                running = true;
                while(running){
                    handler.sendEmptyMessage(88);
                    if(mProgress >= MAX_PROGRESS){
                        mProgress = MAX_PROGRESS;
                        running = false;
                    }
                    // At 100 per 40 ms step, 0 to 10000 takes 100 steps, about four seconds.
                    mProgress += 100;
                    try{
                        Thread.sleep(40);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }
        });
        progressThread.start();
    }

    public void stop(){
        mProgress = 0;
        running = false;
    }
}
