/*
 * Robolectric tests for the video player activity. They drive its VideoView by calling the
 * listeners stored on the shadow: prepared playback over the loading layout, the ways the activity
 * closes, resuming at the saved position after the app is left, and handing a failed stream to
 * another app. start builds the activity through onResume and adds the videoUrl extra only when a
 * URL is given.
 */
package kr.co.cytavo.letsgo.coursebook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import kr.co.cytavo.letsgo.coursebook.R;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    static final String URL = "https://video.example/lesson1.mp4";

    static VideoViewActivity start(String videoUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class);
        if (videoUrl != null) {
            intent.putExtra("videoUrl", videoUrl);
        }
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    @Test
    public void preparedVideoPlaysOverTheBackgroundAndCloseButtonFinishes() {
        VideoViewActivity activity = start(URL);
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals(URL, video.getVideoURIString());
        // On the test's default screen, the loading layout carries the type-7 background until the
        // video is prepared.
        assertEquals(R.drawable.coursebook_7_bg_3, shadowOf(activity.loadingLayout.getBackground()).getCreatedFromResId());

        // The shadow never prepares media itself, so the test calls the stored prepared listener.
        // That must hide the loading layout and start playback.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        activity.findViewById(R.id.videoCloseButton).performClick();
        assertTrue(activity.isFinishing());

        activity = start(null);
        // Without the extra, the activity uses its own videoUrl field, and the end of the video
        // must close it.
        assertEquals(activity.videoUrl, shadowOf(activity.videoView).getVideoURIString());
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(activity.isFinishing());

        activity = start(URL);
        // The back key also closes the player.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningPlaysOnFromWhereTheVideoWasLeft() {
        // A controller keeps the same activity through pause, stop and restart, so the playback
        // position can be followed.
        ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class).setup();
        ShadowVideoView video = shadowOf(controller.get().videoView);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        controller.get().videoView.seekTo(42000);
        // A plain pause and resume keeps the player and goes on playing.
        controller.pause().resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // leaving the app releases the player; it is prepared again on return
        controller.pause().stop().restart().resume();
        // The prepared listener is called again, as a fresh prepare would, and playback must go on
        // from the 42000 ms seek.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(42000, controller.get().videoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void interruptedVideoGoesToAnotherPlayer() {
        VideoViewActivity activity = start(URL);
        ShadowVideoView video = shadowOf(activity.videoView);
        // Error 100 is MediaPlayer.MEDIA_ERROR_SERVER_DIED, and it must not close the activity.
        video.getOnErrorListener().onError(new MediaPlayer(), 100, 0);
        assertFalse(activity.isFinishing());

        video.getOnErrorListener().onError(new MediaPlayer(), 1, -1004);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(Uri.parse(URL), player.getData());
        assertEquals("video/*", player.getType());
        assertTrue(activity.isFinishing());
    }
}
