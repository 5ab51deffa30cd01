/*
 * A SurfaceView that plays video as a series of bitmaps: callers queue Bitmaps, and onDraw paints
 * the oldest queued one scaled from the source bitmap onto the whole view. startPlayback must run
 * before anything is painted, because it sets playing and builds the bitmap and both rectangles.
 * closeMovie clears playing and blanks the bitmap. Drawing also depends on
 * SmartHomeviewActivity.callActive, and onDraw keeps invalidating itself while both flags are
 * true.
 */
package com.kd.One.sip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.LinkedList;

public class MoviePlayView extends SurfaceView {

    private Bitmap frameBitmap;
    Context context;
    private String logTag = "MoviePlayView";
    private Rect srcRect, destRect;
    private int marginStart = 37;
    private int marginTop = 50;

    boolean playing = false;
    boolean ready = false;
    boolean codecOpen = false;

    public Canvas canvas = null;
    public ArrayList frames = new ArrayList();
    /**
     * A first-in, first-out queue of frames waiting to be painted; onDraw reads the head and drops
     * it only when another frame follows, so the newest frame stays queued.
     */
    private LinkedList pendingFrames = new LinkedList();

    public MoviePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.frameBitmap = null;
        init(context);
    }

    private void init(Context mContext){
        this.context = mContext;

        playing = false;
        setWillNotDraw(false);

    }

    public void queueFrame(Bitmap frame) {
        pendingFrames.addLast(frame);
    }

    public void clearPendingFrames() {
        if(pendingFrames != null) {
            pendingFrames.clear();
        }
    }

    public void startPlayback(){
        // codec insert
        codecOpen = true;

        Log.i("TEST", "codec insert");

        // The measured size is 0 until the view has been measured, so calling this earlier leaves
        // destRect empty.
        int view_w = this.getMeasuredWidth();
        int view_h = this.getMeasuredHeight();

        // A fixed 640x480 RGB_565 buffer; srcRect takes its size and onDraw scales it to fill
        // destRect.
        frameBitmap = Bitmap.createBitmap(640
                                        ,480
                                        ,Bitmap.Config.RGB_565);


        int w = frameBitmap.getWidth();
        int h = frameBitmap.getHeight();

        Log.e("bitmap",String.format("w:%d,  h:%d",w, h));
        Log.e("initialize!!!Bitmap", frameBitmap+ "!!");
        Log.e("bitmap",String.format("playView w:%d,  playView h:%d",view_w, view_h));

        // 전에 사용하던 frame을 비워줌
        frames = null;
        frames = new ArrayList();


        // Source w,h size in bitmap, Destination w,h size in playview
        srcRect = new Rect(0, 0, w,h);
        destRect = new Rect(0, 0, view_w, view_h);

        Log.e("bitmap",String.format("des_w:%d,  des_h:%d", destRect.right, destRect.bottom));

        playing = true;
        invalidate();
    }

    /**
     * Queues the current frame so that the next onDraw pass paints it.
     */
    public void drawFrame() {
        // Re-queues the bitmap last set as current, so the same object can appear in the queue
        // several times; nothing is queued while frameBitmap is still null.
        if(frameBitmap !=null){
            pendingFrames.addLast(frameBitmap);
            Log.e("drawBitmap!!",frameBitmap + "**1**"+ srcRect + destRect + ", "+destRect.right+", "+destRect.bottom);
        }
        invalidate();
    }

    public void closeMovie(){
        playing = false;

        try {
            frameBitmap.eraseColor(Color.TRANSPARENT);

            if(codecOpen){
             Log.e("closeMovie","codec close success");
            }else{
            	Log.e("closeMovie","codec not init");
            }

            codecOpen = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;

        if(SmartHomeviewActivity.callActive && playing)
        {
            if(pendingFrames.size() > 0)
            {
                Bitmap nextFrame = (Bitmap) pendingFrames.getFirst();
                if(nextFrame != null)
                {
                    frameBitmap = nextFrame;
                    canvas.drawBitmap(frameBitmap, srcRect, destRect, null);
                }
                else
                {
                    canvas.drawBitmap(frameBitmap, srcRect, destRect, null);
                }

                // 다시 그리기
                invalidate();

                // Keeping the last entry means that when no new frames arrive, the view keeps
                // showing the last frame rather than going blank.
                if(pendingFrames.size() > 1) {
                    pendingFrames.removeFirst();
                }
            }

            invalidate();
        }

    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeOfWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The division is done first in integer math: a width of 1080 gives 1080/19 = 56, then
        // 56*11 = 616 for the height, roughly a 19:11 ratio.
        int height = (int)((sizeOfWidth/19)*11);
        setMeasuredDimension( sizeOfWidth, height );
    }


}
