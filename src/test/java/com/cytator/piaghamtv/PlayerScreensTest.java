/*
 * Drives the home and full-screen player screens under Robolectric, with the shadow media player
 * serving the stream in place of a real one. Each test starts a screen from the launcher intent,
 * or from an intent that another screen has just started, and then idles the main looper so that
 * preparing can finish. The play state moves between the screens in the "is_runing" boolean extra:
 * forward in the full-screen request, and back in the result. The assert helpers check the video
 * view, the play and stop controls and the buffering spinner together, so the screen and the
 * player cannot drift apart unnoticed.
 */
package com.cytator.piaghamtv;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import io.vov.vitamio.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaInfo stream;

    @Before
    public void knowTheStream() {
        // This is a 60 000 ms stream that prepares 500 ms after prepareAsync, so every 1000 ms
        // wait below covers the prepare with room to spare. The field lets a test schedule errors
        // on it before launching.
        stream = new MediaInfo(60_000, 500);
        // Every data source resolves to this one stream, so the path that the activities pass has
        // no effect. The provider is static shadow state, so it is set again before each test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> stream);
    }

    private static void waitFor(int millis) {
        // The main looper is paused, so posted work such as the prepared callback runs only when
        // this moves its clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Once preparing has ended, the spinner must be INVISIBLE rather than GONE, and exactly one of
     * play and stop may show.
     */
    private static void assertPlaying(Activity a, boolean playing) {
        assertEquals(playing, ((VideoView) a.findViewById(R.id.video_view)).isPlaying());
        assertEquals(playing, a.findViewById(R.id.iv_stop).getVisibility() == View.VISIBLE);
        assertEquals(!playing, a.findViewById(R.id.iv_play_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progress_buffering).getVisibility());
    }

    private static void assertPlayAndStop(Activity a) {
        click(a, R.id.iv_play_btn);
        assertPlaying(a, true);
        click(a, R.id.iv_stop);
        assertPlaying(a, false);
    }

    /** Starts the activity that the intent names, as Android does, and lets the stream prepare. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = start(type, intent);
        waitFor(1000);
        return activity;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A screen that starts the wrong activity fails here instead of being started anyway.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the full-screen control and returns the intent that it starts for a result. */
    private static Intent tapFullScreen(Activity a, boolean playing) {
        click(a, R.id.iv_full_screen);
        // This takes the most recent start-for-result that the tap recorded.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        // The default is the opposite of the expected value, so a missing extra fails in both
        // cases.
        assertEquals(playing, intent.getBooleanExtra("is_runing", !playing));
        return intent;
    }

    private Intent launcher() {
        // This resolves the main activity from the manifest, and start() then checks that it is
        // HomeScreenActivity.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Home started from the launcher and prepared, with play tapped when asked. */
    private Activity launchHome(boolean playing) {
        Activity home = open(HomeScreenActivity.class, launcher());
        if (playing) {
            click(home, R.id.iv_play_btn);
        }
        return home;
    }

    /** Home started from the launcher and prepared, with its lifecycle left to the test. */
    private ActivityController<HomeScreenActivity> preparedHome() {
        // The test keeps the controller so that it can pause, stop and restart home, which open()
        // does not allow.
        ActivityController<HomeScreenActivity> controller =
                Robolectric.buildActivity(HomeScreenActivity.class, launcher()).setup();
        waitFor(1000);
        return controller;
    }

    @Test
    public void launchShowsSpinnerWhilePreparingThenWaitsForPlay() {
        // No wait happens here, so the 500 ms prepare is still pending, which leaves the spinner
        // up and play hidden.
        Activity home = start(HomeScreenActivity.class, launcher());
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress_buffering).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_play_btn).getVisibility());
        waitFor(1000);
        assertPlaying(home, false);
    }

    @Test
    public void homePlayAndStop() {
        assertPlayAndStop(launchHome(false));
    }

    @Test
    public void fullScreenTakesThePlayStateAndResumesOnlyWhenPlaying() {
        // Each pass launches a fresh home, first while playing and then while stopped.
        for (boolean playing : new boolean[] {true, false}) {
            assertPlaying(open(FullScreenActivity.class, tapFullScreen(launchHome(playing), playing)), playing);
        }
    }

    @Test
    public void fullScreenPlayAndStop() {
        assertPlayAndStop(open(FullScreenActivity.class, tapFullScreen(launchHome(false), false)));
    }

    @Test
    public void backFromFullScreenHandsThePlayStateBackOnlyAsOk() {
        ActivityController<HomeScreenActivity> controller = preparedHome();
        HomeScreenActivity home = controller.get();
        click(home, R.id.iv_play_btn);
        // {full screen still playing at back (1), result code home gets, home playing after (1)}
        int[][] steps = {{1, RESULT_OK, 1}, {0, RESULT_CANCELED, 1}, {0, RESULT_OK, 0}};
        for (int[] step : steps) {
            boolean fullPlaying = step[0] == 1;
            // Home is playing at the start of every step, because the first step follows the click
            // above and each later step follows the re-press at the end of the loop.
            Intent request = tapFullScreen(home, true);
            // Home is covered as Android would cover it. Stopping resets the stub's player, so
            // home must prepare again on its return.
            controller.pause().stop();
            Activity full = open(FullScreenActivity.class, request);
            if (!fullPlaying) {
                click(full, R.id.iv_stop);
            }
            full.onBackPressed();
            // Full screen answers back with OK in every case, so the cancelled code in step two
            // stands in for what home might receive. Home then stays playing even though the extra
            // says stopped.
            assertEquals(RESULT_OK, shadowOf(full).getResultCode());
            Intent result = shadowOf(full).getResultIntent();
            assertEquals(fullPlaying, result.getBooleanExtra("is_runing", !fullPlaying));
            // This follows Android's order on return: restart and start, then the result, then
            // resume.
            controller.restart();
            shadowOf(home).receiveResult(request, step[1], result);
            controller.resume();
            // The restart prepared the stream again, so the spinner shows until the wait below.
            assertEquals(View.VISIBLE, home.findViewById(R.id.progress_buffering).getVisibility());
            waitFor(1000);
            assertPlaying(home, step[2] == 1);
            if (step[2] == 0) {
                // Play is pressed again so that the next step's tapFullScreen(home, true) finds
                // home playing.
                click(home, R.id.iv_play_btn);
            }
        }
    }

    @Test
    public void fullScreensOwnControlOpensHomeThatCarriesOn() {
        for (boolean playing : new boolean[] {true, false}) {
            Activity full = open(FullScreenActivity.class, tapFullScreen(launchHome(playing), playing));
            // The full screen's control must start home for a result as well, carrying the same
            // play state.
            assertPlaying(open(HomeScreenActivity.class, tapFullScreen(full, playing)), playing);
        }
    }

    @Test
    public void backClosesTheAppFromEitherScreen() {
        Activity home = launchHome(false);
        Activity full = open(FullScreenActivity.class, tapFullScreen(home, false));
        // Full screen goes first and home second, and each must finish when back is pressed.
        for (Activity a : new Activity[] {full, home}) {
            a.onBackPressed();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void playerErrorOnHomeShowsLongToast() {
        // The error fires 1000 ms into playback, with what set to MEDIA_ERROR_UNKNOWN and extra
        // set to MEDIA_ERROR_IO. Playback starts at about 500 ms, after the prepare, so the 2000
        // ms wait passes the error.
        stream.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        launchHome(true);
        waitFor(2000);
        assertEquals("Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    private static Intent tapButton(Activity a, String word) {
        ArrayList<View> found = new ArrayList<>();
        // This matches the views whose text contains the word, ignoring case. Only the first match
        // is clicked, so labels must not share the word.
        a.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // This returns the plain (non-result) start that the click recorded.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void linkButtonsOpenTheirPages() throws Exception {
        ActivityController<HomeScreenActivity> controller = preparedHome();
        Activity home = controller.get();
        String[][] links = {
            {"Facebook", "https://www.Facebook.com/examplechannel"},
            {"Twitter", "http://twitter.com/examplechannel"},
            {"Website", "http://www.examplechannel.example/"},
            {"YouTube", "http://youtube.com/examplechannel"},
            {"Tune.pk", "http://tune.pk/user/examplechannel"},
            {"Instagram", "http://www.Instagram.com/examplechannel"},
            {"Play Store", "market://details?id=com.cytator.piaghamtv"}};
        for (String[] link : links) {
            Intent view = tapButton(home, link[0]);
            // Each label must open exactly its own URL as a view intent.
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }

        Intent chooser = tapButton(home, "Email");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send email...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@examplechannel.example", mail.getData().getSchemeSpecificPart());
        assertEquals("EXTRA_SUBJECT", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The chooser only pauses home: the stream stays prepared and play stays shown.
        controller.pause().resume();
        waitFor(1000);
        assertPlaying(home, false);

        // With no store app, only a browser handles the Play Store link.
        ComponentName browser = new ComponentName("test.browser", "test.browser.Browser");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        // With checking on, a start that no activity resolves throws ActivityNotFoundException.
        // The market: intent therefore fails, and the https page that the browser handles is
        // expected instead.
        shadowOf(app).checkActivities(true);
        assertEquals("https://play.google.com/store/apps/details?id=com.cytator.piaghamtv",
                tapButton(home, "Play Store").getDataString());
    }
}
