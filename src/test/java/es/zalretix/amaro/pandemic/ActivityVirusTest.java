/*
 * Robolectric tests for ActivityVirus: each test builds the activity through run with a parameter
 * array and a music flag, and waits for its simulation thread. The tests then check the per-day
 * totals, the touch controls of its DinamicaView, the media player across pause and resume, and
 * the restart of an ended run. Tests that touch the view draw it first and then read the button
 * edges from its fields, so the touch points follow the drawn layout.
 */
package es.zalretix.amaro.pandemic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ActivityVirusTest {
    /**
     * The URI is built from the package name and the raw resource id, so it equals the data source
     * the activity hands to its MediaPlayer and matches the media info registered below.
     */
    static final DataSource VIRUS = DataSource.toDataSource(
            "android.resource://es.zalretix.amaro.pandemic/" + R.raw.virus);

    ActivityController<ActivityVirus> controller;
    ActivityVirus virus;

    @Before
    public void music() {
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; the
        // arguments give a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(VIRUS, new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Starts the simulation as MainActivity does: a 12x12 grid, lockdown to range 2 on day 3, 8 days.
     * The run begun in onCreate ends before onResume, which then runs it again from day 0.
     */
    void run(double exposition, double death, boolean music) throws InterruptedException {
        // This holds the eleven form values plus a trailing 0, the same twelve-element shape
        // MainActivity sends. Exposition goes in index 2 and death probability in index 7.
        double[] parametros = {12, 5, exposition, 20, 3, 1, 0.9, death, 3, 2, 8, 0};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVirus.class)
                .putExtra("parametros", parametros).putExtra("musica", music);
        controller = Robolectric.buildActivity(ActivityVirus.class, intent);
        virus = controller.get();
        // dt is set before create so that the run started in onCreate already uses the short pause
        // between days.
        virus.dt = 1;
        controller.create();
        // The join has a 10 s timeout; if the thread is still running after that, the test goes on
        // without failing here.
        virus.hilo.join(10000);
        controller.start().postCreate(null).resume().visible();
        // This waits for the second run, which onResume starts from day 0.
        virus.hilo.join(10000);
    }

    void touch(float x, float y) {
        // obtain takes down time, event time, action, x, y and meta state; only the position and
        // ACTION_DOWN matter to the view.
        virus.dinamica.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    void draw() {
        virus.dinamica.draw(new Canvas(Bitmap.createBitmap(480, 900, Bitmap.Config.ARGB_8888)));
    }

    /**
     * With 8 days, the last day index is 7. On every day the four totals must add up to ntot.
     * Fewer than ntot - 1 susceptibles means someone beyond the seed was infected. r0 ends at the
     * lockdown range 2.
     */
    @Test
    public void simulationRunsDayByDayUntilLastDay() throws InterruptedException {
        run(0.5, 0.3, false);
        assertEquals(7, virus.tiempo);
        for (int t = 0; t < 8; t++) {
            assertEquals(virus.ntot, virus.nstot[t] + virus.nitot[t] + virus.nrtot[t] + virus.ndtot[t]);
        }
        assertTrue(virus.nstot[7] < virus.ntot - 1);
        assertEquals(2, virus.r0, 0);
    }

    @Test
    public void buttonsSelectDrawingModes() throws InterruptedException {
        run(0.5, 0.3, false);
        ActivityVirus.DinamicaView view = virus.dinamica;
        draw();
        float y = (view.y1 + view.y2) / 2;
        // Each x is the midpoint between two neighbouring button edges, giving four button centres
        // on the row between y1 and y2.
        float[] x = {(view.xb1 + view.xb2) / 2, (view.xb2 + view.xb3) / 2, (view.xb3 + view.xb4) / 2, (view.xb4 + view.xb5) / 2};
        for (int mode = 4; mode >= 1; mode--) {
            touch(x[mode - 1], y);
            assertEquals(mode, view.paintMode);
            draw();
        }
    }

    @Test
    public void controlsChangeRangeExpositionAndMobilityKeepingRangeAndMobilityAboveZero() throws InterruptedException {
        run(0.5, 0.3, false);
        ActivityVirus.DinamicaView view = virus.dinamica;
        draw();
        // The minus and plus columns are the third and fourth buttons. Each row midpoint picks the
        // range, exposition or mobility control.
        float minus = (view.xb3 + view.xb4) / 2, plus = (view.xb4 + view.xb5) / 2;
        float range = (view.y3 + view.y4) / 2, exposition = (view.y5 + view.y6) / 2, mobility = (view.y7 + view.y8) / 2;
        touch(plus, range);
        // One plus press raises the range by 0.2 (2 to 2.2), the exposition by 0.01 and the
        // mobility by 0.1; minus undoes each one.
        assertEquals(2.2, virus.r0, 1e-9);
        touch(minus, range);
        assertEquals(2.0, virus.r0, 1e-9);
        touch(plus, exposition);
        assertEquals(0.51, virus.rhosigma, 1e-9);
        touch(minus, exposition);
        assertEquals(0.5, virus.rhosigma, 1e-9);
        touch(plus, mobility);
        assertEquals(20.1, virus.temp, 1e-9);
        touch(minus, mobility);
        assertEquals(20.0, virus.temp, 1e-9);
        // These values sit near the lower limits. Exposition 0.005 minus 0.01 would go negative
        // and stops at 0, while range and mobility stop at 0.2 and 0.1 instead of reaching zero.
        virus.r0 = 0.3; virus.rhosigma = 0.005; virus.temp = 0.15;
        touch(minus, range); touch(minus, exposition); touch(minus, mobility);
        assertEquals(0.2, virus.r0, 1e-9);
        assertEquals(0, virus.rhosigma, 0);
        assertEquals(0.1, virus.temp, 1e-9);
    }

    @Test
    public void musicPlaysAgainAfterPauseAndResume() throws InterruptedException {
        run(0.5, 0.3, true);
        MediaPlayer first = virus.mplayer;
        assertEquals(VIRUS, shadowOf(first).getDataSource());
        assertTrue(first.isPlaying());
        controller.pause().resume();
        // A pause and resume releases the old player and creates a new one on the same source.
        assertNotSame(first, virus.mplayer);
        assertEquals(VIRUS, shadowOf(virus.mplayer).getDataSource());
        assertTrue(virus.mplayer.isPlaying());
        controller.pause();
        // run builds a fresh activity, and with music off it creates no player.
        run(0.5, 0.3, false);
        assertNull(virus.mplayer);
    }

    @Test
    public void resumeAfterEndedRunRestartsFromDayZero() throws InterruptedException {
        run(0.5, 0.3, false);
        // The ended thread and the infected array are kept so the test can check that resume
        // allocates new ones, which shows the run restarted.
        Thread ended = virus.hilo;
        int[] infected = virus.nitot;
        controller.pause();
        controller.resume();
        assertNotSame(ended, virus.hilo);
        assertNotSame(infected, virus.nitot);
        virus.hilo.join(10000);
        assertEquals(7, virus.tiempo);
        // A pause and resume while the thread sleeps after the last day lets it end on that day.
        virus.tiempo = 6; virus.dt = 1000; virus.continuar = true;
        // dinamica is the Runnable the activity runs on hilo, so starting it here continues the
        // simulation from day 6 with a 1000 ms pause between days.
        virus.hilo = new Thread(virus.dinamica);
        virus.hilo.start();
        while (virus.hilo.getState() != Thread.State.TIMED_WAITING) Thread.yield();
        // The thread is now sleeping, so this pause and resume lands while a run is still in
        // progress.
        controller.pause().resume();
        virus.hilo.join(10000);
        assertEquals(7, virus.tiempo);
    }

    @Test
    public void modelRules() throws InterruptedException {
        // Exposition 0: no contacts, so nobody beyond the seed is infected.
        run(0, 0.3, false);
        // nsdia must stay 0 on every day, and susceptibles stay at ntot - 1 because only the seed
        // is ever infected.
        for (int t = 0; t < 8; t++) {
            assertEquals(virus.ntot - 1, virus.nstot[t]);
            assertEquals(0, virus.nsdia[t]);
        }
        // Death probability 1: every infected who leaves the infected state dies.
        run(0.5, 1, false);
        for (int t = 0; t < 8; t++) {
            assertEquals(0, virus.nrtot[t]);
        }
        // The infected still leave their state, so by day 7 some deaths have been recorded.
        assertTrue(virus.ndtot[7] > 0);
    }
}
