/*
 * Plays one video full screen, taking its URL from the launching intent's "videoUrl" extra or the
 * built-in default. A loading overlay is hidden once the player is prepared, and playback starts
 * at currentPosition, which onPause records so a paused video resumes where it stopped. The
 * activity finishes on completion, the back key or the close button. An unknown media error hands
 * the URL to an external video app instead.
 */
package kr.co.cytavo.letsgo.coursebook.activity;

import common.util.AppLog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import app.webview.LoggingMediaController;

import kr.co.cytavo.letsgo.coursebook.LetsgoApplication;
import kr.co.cytavo.letsgo.coursebook.R;

public class VideoViewActivity extends Activity {

	/**
	 * Default address, used only when the intent has no "videoUrl" extra.
	 */
	public String videoUrl = "http://www.video-host.example/mydata/board/files/F201308021823010.mp4";

	public FrameLayout loadingLayout = null;
	
	public VideoView videoView = null;
	public LoggingMediaController mediaController = null;
	public String intentVideoUrl = null;
	
	public LetsgoApplication app = null;
	
	/**
	 * Playback offset in milliseconds, recorded in onPause and applied by seekTo once prepared; it
	 * is held only in this instance's memory.
	 */
	public int currentPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_video_view);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		app = (LetsgoApplication) getApplicationContext();
		
		loadingLayout = (FrameLayout) findViewById(R.id.loadingCircularLayout);

		int coursebookType = app.getCoursebookType(this);
		
		ImageView imageViewBg = (ImageView) findViewById(R.id.splahImage);
		
		// Types 7 and 26 get their own loading background; any other type keeps the layout's
		// default.
		if (coursebookType == 7) {
			loadingLayout.setBackgroundResource(R.drawable.coursebook_7_bg_3);
		} else if (coursebookType == 26) {
			loadingLayout.setBackgroundResource(R.drawable.coursebook_26_bg_3);
		}
		
		Intent intent = getIntent();
		
		if (intent != null) {
			intentVideoUrl = intent.getStringExtra("videoUrl");
		}
		
		AppLog.debug("fileUrl =>"
				+ intentVideoUrl);

		if (intentVideoUrl != null)
			videoUrl = intentVideoUrl;
		
		videoView = (VideoView) findViewById(R.id.view);
        
		mediaController = new LoggingMediaController(this);
		
		videoView.requestFocus();
		// Preparation is asynchronous; the listeners registered below take effect when the player
		// reports back.
		videoView.setVideoURI(Uri.parse(videoUrl));
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				
				AppLog.error("videoView error.... => what=>" + what + " extra =>" + extra);
				AppLog.error("videoView error.... =>-1004");

				// 1 => 어떤 에러가 있는지 모르지만, 비디오가 중간에 중단된 경우..
				if (MediaPlayer.MEDIA_ERROR_UNKNOWN == what) {
					AppLog.error("videoView Error~~~~~~");

					Uri uri = Uri.parse(videoUrl);
					Intent videoIntent = new Intent(Intent.ACTION_VIEW, uri);

					videoIntent.setDataAndType(uri, "video/*");
					startActivity(videoIntent);
					finish();
				}
				
				// Returning false lets VideoView apply its default error handling after the code
				// above.
				return false;
			}
		});

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {
                AppLog.debug("videoView is ready to play.");
                loadingLayout.setVisibility(View.GONE);

                // currentPosition is 0 on first launch, so playback starts at the beginning; the
                // media controller is attached only once the video is ready.
                videoView.seekTo(currentPosition);
                videoView.start();
                
                videoView.setMediaController(mediaController);
                mediaController.setAnchorView(videoView);
                
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        AppLog.debug("onInfo =>what :" + what + "  extra :" + extra);
                        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                            AppLog.debug("MediaPlayer Buffering is started");
                        }
                        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                            AppLog.debug("MediaPlayer Buffering is ended");
                        }
                        // Buffering events are only logged; returning false leaves them unhandled.
                        return false;
                    }
                });
            }
        });

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
			
		});
	}

	@Override
	public void onPause() {

		AppLog.debug("stopVideo");
		// The position is read before pausing and before super.onPause, so onResume and onPrepared
		// can resume from it.
		currentPosition = videoView.getCurrentPosition();
		AppLog.debug("currentPosition =>" + currentPosition);
		videoView.pause();

		super.onPause();

	}

	
	@Override
	public void onBackPressed() {
		AppLog.debug("onBackPressed!!!!!!!!!!!");
		
		finish();
	}

	/**
	 * Handles clicks routed to this activity; only videoCloseButton acts, and any other id is
	 * ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.videoCloseButton:
			
			finish();
			
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	 
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLog.debug("onRestore~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }

    @Override
    public void onResume() {
    	super.onResume();
    	AppLog.debug("currentPosition ===>" + currentPosition);
    	// Also runs on the first resume, before preparation finishes; VideoView defers such a
    	// start until the player is prepared.
    	videoView.start();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	AppLog.debug("ouState save~~~~~~~~~~~~~~~~~~~~~~~");
    }
	
}
