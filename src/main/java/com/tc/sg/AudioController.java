/*
 * A compound view that shows and controls one PoiAudio player: a play/pause button, an info
 * button, a seek bar, the track name and the remaining time. Its constructors inflate the layout
 * and register a receiver for PoiAudio.AUDIO_BROADCAST; broadcasts carrying the current player's
 * id update the widgets, and a Handler loop redraws progress every 100 ms while audio plays. The
 * host supplies the player through setAudio and gets callbacks through PoiAudioListener, which
 * must be set before setAudio or any broadcast reaches it, since those paths call refreshUI. The
 * receiver is unregistered on a release broadcast or when the view leaves the window.
 */
package com.tc.sg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tc.sg.hongjiang.R;
import com.tc.TCUtil;

public class AudioController extends LinearLayout implements View.OnClickListener,View.OnTouchListener{
	
	private static final int REFRESH_SEEKBAR = 0;
	private ImageView pauseButton;
	private ImageView seePOI;
	private TextView audioTime;
	private SeekBar seekBar;
	private TextView audioName;
	
	private PoiAudio poiAudio;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Each REFRESH_SEEKBAR message redraws progress and remaining time and posts the next one 100
	 * ms later, so the loop runs until removeMessages stops it.
	 */
	private Handler refreshSeekbarhandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == REFRESH_SEEKBAR){
				seekBar.setProgress(poiAudio.getCurrentPosition());
				audioTime.setText(playerTimeToString(poiAudio.getDuration()-poiAudio.getCurrentPosition()));
				sendEmptyMessageDelayed(REFRESH_SEEKBAR,100);
			}
		}
		
	};
	
	public AudioController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.audio_controller, this);
		initView();
		initBroadcastReceiver(context);
	}
	
	public AudioController(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.audio_controller, this);
		initView();
		initBroadcastReceiver(context);
	}
	
	private void initView(){
		audioName = (TextView) findViewById(R.id.audioNameText);
		seePOI = (ImageView) findViewById(R.id.infoButton);
		seePOI.setOnClickListener(this);
		seePOI.setOnTouchListener(this);
		pauseButton = (ImageView) findViewById(R.id.playButton);
		pauseButton.setOnClickListener(this);
		pauseButton.setOnTouchListener(this);
		audioTime = (TextView) findViewById(R.id.audioTimeText);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setEnabled(false);
		// The bar stays disabled until a player with a known duration arrives in setAudio or a
		// playing broadcast.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// The flag separates user drags from the handler's own setProgress calls; without it
			// every 100 ms refresh would seek and restart the player.
			boolean touching = false;  

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				touching = false; 
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				touching = true;  
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
                if(touching){   
                	poiAudio.seekTo(progress);
                	poiAudio.start();
                }  
			}
		});
		
	}
	
	private void initBroadcastReceiver(final Context context){
		broadcastReceiver=new BroadcastReceiver(){  
			
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	        	// Broadcasts are ignored when no player is set or the id differs; a broadcast
	        	// without an id reads as -1.
	        	if(poiAudio!=null&&poiAudio.getPoiAudioId()==intent.getIntExtra(PoiAudio.BROADCAST_ID, -1))
	        	if(poiAudio.isRelease()){
	        		// A released player ends both the subscription and the refresh loop.
	        		context.unregisterReceiver(broadcastReceiver);
	        		refreshSeekbarhandler.removeMessages(REFRESH_SEEKBAR);
	        	}else{
	        		if(poiAudio.isPlaying()){
	        			pauseButton.setImageResource(R.drawable.audio_pause);
	        			audioName.setText(poiAudio.getPlayingAudioName());
	        			seekBar.setMax(poiAudio.getDuration());
	        			seekBar.setEnabled(true);
	        			// The hasMessages check keeps repeated playing broadcasts from starting a
	        			// second loop, which would double the refresh rate.
	        			if(!refreshSeekbarhandler.hasMessages(REFRESH_SEEKBAR)){
	        				refreshSeekbarhandler.sendEmptyMessage(REFRESH_SEEKBAR);
	        			} 
	        			poiAudioListener.refreshUI();
	        		}else{
	        			pauseButton.setImageResource(R.drawable.audio_play);
	        			audioName.setText(poiAudio.getPlayingAudioName());
	        			poiAudioListener.refreshUI();
	        			// When paused, the loop stops and progress and remaining time are drawn
	        			// once at the paused position.
	        			refreshSeekbarhandler.removeMessages(REFRESH_SEEKBAR);
	        			seekBar.setProgress(poiAudio.getCurrentPosition());
	        			audioTime.setText(playerTimeToString(poiAudio.getDuration()-poiAudio.getCurrentPosition()));
	        			poiAudioListener.refreshUI();
	        		}
	        	}
	        }  
	    };  
		IntentFilter filter = new IntentFilter(PoiAudio.AUDIO_BROADCAST);
		context.registerReceiver(broadcastReceiver, filter);
	}
	
	/**
	 * Leaving the window stops the refresh loop and, unless the receiver already unregistered itself
	 * on release, stops listening to the player.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		refreshSeekbarhandler.removeMessages(REFRESH_SEEKBAR);
		if (poiAudio == null || !poiAudio.isRelease()) {
			getContext().unregisterReceiver(broadcastReceiver);
		}
	}
	
	/**
	 * Hides the name and the info button, for use where the POI itself is already on screen.
	 */
	public void inPOI(){
		audioName.setVisibility(View.GONE); 
		seePOI.setVisibility(View.GONE); 
	}
	
	public void setPoiAudioListener(PoiAudioListener poiAudioListener) {
		this.poiAudioListener = poiAudioListener;
	}

	private PoiAudioListener poiAudioListener;
	
	public interface PoiAudioListener {
		void setPOIcenter();
		void needPoiAudio();
		void refreshUI();
	}
	
	public PoiAudio getAudio() {
		return poiAudio;
	}

	public void setAudio(PoiAudio poiAudio) {
		this.poiAudio = poiAudio;
		// Widgets are updated only when the player has a POI; otherwise the player is stored and
		// the view is left as it was.
		if(poiAudio.getAudioPOI() != null) {
			seekBar.setMax(poiAudio.getDuration());
			seekBar.setEnabled(true);
			audioTime.setText(playerTimeToString(poiAudio.getDuration()-poiAudio.getCurrentPosition()));
			if(poiAudio.isPlaying()) {
				pauseButton.setImageResource(R.drawable.audio_pause);
				refreshSeekbarhandler.sendEmptyMessage(REFRESH_SEEKBAR);
			} else {
				pauseButton.setImageResource(R.drawable.audio_play);
			}
			poiAudioListener.refreshUI();
		}
	}

	private String playerTimeToString(int msec){
		int sec = msec/1000;
		// Minutes are kept modulo 60 and hours dropped, e.g. 3,725,000 ms gives 3725 s, then 5 +
		// (62 % 60) * 60 = 125 s, shown as "02:05".
		sec = sec%60+sec/60%60*60;
		return String.format("%02d:%02d", sec/60,sec%60);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.infoButton:
			poiAudioListener.setPOIcenter();
			break;
		case R.id.playButton:
			// Without audio support only a tip is shown; with support but no player the listener
			// is asked to provide one.
			if(SGService.isAudioSupport){
				if(poiAudio!=null){
					if(poiAudio.isPlaying()){
						poiAudio.pause();
						pauseButton.setImageResource(R.drawable.audio_play);
					}else{
						poiAudio.start();
						pauseButton.setImageResource(R.drawable.audio_pause);
					}
				}else{
					poiAudioListener.needPoiAudio();
				}
			}else{
				TCUtil.showTip(getContext(), R.string.sg_audio_error);
			}
			break;
		}
	}

	

	/**
	 * Dims a pressed button to alpha 100 and restores 255 on release; returning false lets the
	 * click listener still fire.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			((ImageView)v).setAlpha(100);
			break;
		case MotionEvent.ACTION_UP:
			((ImageView)v).setAlpha(255);
			break;
		}
		return false;
	}
	
	/**
	 * Sets the same listener field as setPoiAudioListener.
	 */
	public void setPOIListener(PoiAudioListener poiAudioListener){
		this.poiAudioListener = poiAudioListener;
	}
	
}
