/*
 * ImageView for the last guide page that reports a leftward drag as a close request. onTouchEvent
 * records the press point on ACTION_DOWN, checks the horizontal offset on each ACTION_MOVE, and
 * calls the GuideListener at most once per gesture. Other events fall through to ImageView
 * handling.
 */
package com.telderio.splash.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GuideLastView extends ImageView{
	public static String TAG = "GuideLastView";
	private float mDownX;
	private float mDownY;
	private boolean mClosed;
	private GuideListener guideListener = null;

	public GuideLastView(Context context) {
		super(context);
		this.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();	
			// Reset on every press so each new gesture can fire close once.
			mClosed = false;
			break;	
		case  MotionEvent.ACTION_MOVE:
              // Horizontal offset from the press point in pixels. A drag of more than 10 either
              // way counts, once per gesture.
              final float x = event.getX() - mDownX;
              final float differX = Math.abs(x);
              if(differX>10){
            	  // a swipe to the right is not consumed
            	  if (x >= 0) {
            		  // Returning here skips super.onTouchEvent for this move event.
            		  return false;
            	  }
            	  // mClosed is set before calling close, so later moves in the same drag do
            	  // nothing.
            	  if(guideListener != null && !mClosed){
            		  mClosed = true;
            		  guideListener.close();
            	  }
              }
              break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		// Passing on to ImageView keeps click handling, so the OnClickListener set by GuideAdapter
		// still fires on a tap.
		return super.onTouchEvent(event);
	}

	public interface GuideListener{
		public void close();
	}
	public void setGuideListener(GuideListener l){
		this.guideListener = l;
	}
	
}
