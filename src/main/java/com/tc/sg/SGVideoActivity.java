/*
 * Plays one video whose path comes from the launching intent. It leaves for a route list or a map
 * screen when playback completes or fails, when the close image is tapped, or on Back. onCreate
 * wires the views and listeners, onStart loads the path and starts playback, onPause saves the
 * position and stops, and onResume seeks back to that saved position.
 */
package com.tc.sg;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tc.TCUtil;
import com.tc.sg.hongjiang.R;

public class SGVideoActivity extends SGBaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

	public static final String KEY_VIDEO_PATH="video_path";
	private VideoView videoView;
	private ImageView crossButton;
	private MediaController mediaController;
	/**
	 * -1 means no saved position. onResume seeks only when this is non-negative, then resets it so
	 * that a later resume without a pause does not seek again.
	 */
	private int position=-1;
	private String videoPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_video);
		// getExtras() returns null when the intent has no extras, so launching without
		// KEY_VIDEO_PATH in a bundle fails here.
		videoPath=getIntent().getExtras().getString(KEY_VIDEO_PATH);
		crossButton = (ImageView)findViewById(R.id.crossImageButton);
		crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	startSGMap();
            }
        });
		
		videoView=(VideoView) findViewById(R.id.videoView);
		mediaController=new MediaController(this, true);
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
	}
	
	@Override
	public void onStart() {
	    // The path is set on every start, so playback begins from zero, and the seek in onResume
	    // that follows moves it to the saved position.
	    videoView.setVideoPath(videoPath);    
	    videoView.start();
	    super.onStart();
	}

	@Override
	public void onPause() {
	    position = videoView.getCurrentPosition();
	    videoView.stopPlayback();
	    super.onPause();
	}

	@Override
	public void onResume() {
	    if (position >= 0) {
	        videoView.seekTo(position);
	        position = -1;         
	    }
	    super.onResume();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		startSGMap();
		// The error is handled here, so VideoView does not run its completion handling as well.
		return true;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		startSGMap();
	}
	@Override
	public void onBackPressed(){
		startSGMap();
	}
	private void startSGMap()
	{
		// With more than one route the user picks one first; with one or none the map opens
		// directly.
		if(SG_DATA.SITE_DATA.routeData.routes.size()>1)
			startActivity(this, SGRoutesActivity.class);
		else
		startActivity(this, SGMapActivity.class);
		TCUtil.finishActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
