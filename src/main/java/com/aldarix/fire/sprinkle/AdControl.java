/*
 * Shows an AdViewLayout banner in the activity's content and toggles its visibility from a
 * java.util.Timer. The timer task runs on the timer's own thread, so it only sends message 1 to a
 * Handler, which changes the view on the thread that built this object. startTimer and stopTimer
 * must alternate, because stopTimer cancels and discards both the Timer and the task.
 */
package com.aldarix.fire.sprinkle;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.adview.AdViewLayout;

import java.util.Timer;
import java.util.TimerTask;

public class AdControl {
	private Handler m_Handler = null;
	private Timer   m_Timer = null;
	private TimerTask m_TimerTask = null;
	private AdViewLayout m_adView = null;

	/**
	 * Both are in milliseconds: the first tick comes 10 s after startTimer, then one every 10 s.
	 */
	private int  m_delay = 10000;
	/**
	 * True while the view is shown, so the default branch hides the view only once however many
	 * other messages arrive.
	 */
	private boolean m_isAdStop = true;
	private int  m_period = 10000;
	
	/**
	 * Must run on a thread with a Looper, normally the UI thread, because the no-argument Handler
	 * binds to the current thread's looper.
	 */
	public AdControl(Activity activity, int gravity,int topMargin,int bottomMargin,int leftMargin,int rightMargin)
	{
		initAdView(activity, gravity, topMargin,bottomMargin,leftMargin,rightMargin);
		
		m_Handler =new Handler()
		{
			
		     @Override
		     public void handleMessage(Message msg) {

		        switch (msg.what) {
		            case 1:
		            {
		            	m_isAdStop = true;
		            	m_adView.setVisibility(View.VISIBLE);
		            	break;
		            }
		            default:
		            {
		            	if (m_isAdStop == true)
		            	{
		            		m_isAdStop = false;
		            		m_adView.setVisibility(View.INVISIBLE);
		            	}
		            	
		            	
		            	break;
		            }
		        }
		     }

		}; 
	}
	
	private void initAdView(Activity activity,int gravity,int topMargin,int bottomMargin,int leftMargin,int rightMargin)
	{
		m_adView = new AdViewLayout(activity, "YOUR_ADVIEW_SDK_KEY");
		FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
			LayoutParams.WRAP_CONTENT); 
		adViewLayoutParams.gravity = gravity;
		adViewLayoutParams.topMargin = topMargin;
		adViewLayoutParams.bottomMargin = bottomMargin;
		adViewLayoutParams.leftMargin = leftMargin;
		adViewLayoutParams.rightMargin = rightMargin;
		activity.addContentView(m_adView, adViewLayoutParams);
	}
	
	public void startTimer()
	{		
		if (m_Timer == null)
		{
			m_Timer = new Timer();
		}
		
		if (m_TimerTask == null)
		{
			m_TimerTask = new TimerTask()
			{
			     @Override
			     public void run() {      
			    	 // Message 1 makes the ad view visible again on the UI thread
			    	 if (m_Handler != null)
			    	 {
			             m_Handler.sendEmptyMessage(1); 
			    	 }
			     }
			};
		}
			

		if (m_Timer != null && m_TimerTask != null)
		{
			m_Timer.schedule(m_TimerTask, m_delay, m_period);
		}
	}
	
	public void stopTimer()
	{
		if (m_Timer != null)
		{
			m_Timer.cancel();
			// Nulling after cancel lets the next startTimer create new objects, since a cancelled
			// Timer or TimerTask cannot be scheduled again.
			m_Timer = null;
		}
		
		if (m_TimerTask != null)
		{
			m_TimerTask.cancel();
			m_TimerTask = null;
		}
	}
	
}
