/*
 * Robolectric tests for MainActivity's form. Before each test the activity is set up and the
 * toolbar's menu is taken, and tests fire menu items by id. startFromFab clicks the start button
 * and returns the intent it queued. The tests cover the default field values, reload, the music
 * toggle, sharing, the three text screens, the parameters sent to ActivityVirus, and the case
 * where an empty field blocks the start.
 */
package es.zalretix.amaro.pandemic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toolbar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These are the eleven default field texts, in the order of editpar[0] to editpar[10].
     */
    static final String[] DEFAULTS = {"300", "8", "0.1", "20", "20.7", "4.5", "0.2", "0.3", "20", "3", "100"};

    MainActivity activity;
    Menu menu;

    @Before
    public void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.mitoolbar);
        menu = toolbar.getMenu();
    }

    Intent startFromFab() {
        activity.findViewById(R.id.fab).performClick();
        // getNextStartedActivity removes the intent it returns and gives null when no activity was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void formShowsToolbarLegendMusicFieldsAndStartButton() {
        Toolbar toolbar = activity.findViewById(R.id.mitoolbar);
        assertEquals("Pandemia", toolbar.getTitle().toString());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(((TextView) activity.findViewById(R.id.mitextview)).getText().toString().contains("lockdown range"));
        assertEquals("Music is on", ((TextView) activity.findViewById(R.id.musica)).getText().toString());
        for (int i = 0; i < 11; i++) {
            assertEquals(DEFAULTS[i], activity.editpar[i].getText().toString());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void reloadRestoresDefaults() {
        for (EditText field : activity.editpar) {
            // editpar may hold null entries, so those are skipped.
            if (field != null) field.setText("7");
        }
        // performIdentifierAction returns true only when the item was handled.
        assertTrue(menu.performIdentifierAction(R.id.reload, 0));
        for (int i = 0; i < 11; i++) {
            assertEquals(DEFAULTS[i], activity.editpar[i].getText().toString());
        }
    }

    @Test
    public void musicItemTogglesLabelAndFlagSent() {
        TextView label = activity.findViewById(R.id.musica);
        menu.performIdentifierAction(R.id.musica, 0);
        assertEquals("Music is off", label.getText().toString());
        // The default passed is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertFalse(startFromFab().getBooleanExtra("musica", true));
        menu.performIdentifierAction(R.id.musica, 0);
        assertEquals("Music is on", label.getText().toString());
        assertTrue(startFromFab().getBooleanExtra("musica", false));
    }

    @Test
    public void shareOpensChooserForText() {
        // Clicking the share item's action view opens a chooser that wraps the send intent.
        menu.findItem(R.id.share).getActionView().performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("SPREAD OF A VIRUS"));
    }

    @Test
    public void textScreensOpenAndShowTheirText() {
        int[] items = {R.id.boton1, R.id.boton2, R.id.boton3};
        Class<?>[] screens = {HelpActivity.class, AyudaActivity.class, CreditsActivity.class};
        for (int i = 0; i < 3; i++) {
            menu.performIdentifierAction(items[i], 0);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            // The layout's root is the first child of the content frame, and its first child is
            // the TextView. A length over 50 just shows that real text was loaded.
            View content = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            TextView text = (TextView) ((android.view.ViewGroup) content).getChildAt(0);
            assertTrue(text.getText().length() > 50);
        }
    }

    @Test
    public void startSendsParametersAndShowsSnackbar() {
        Intent intent = startFromFab();
        assertEquals(ActivityVirus.class.getName(), intent.getComponent().getClassName());
        double[] expected = new double[12];
        // The twelfth element stays 0, matching the extra slot MainActivity appends.
        for (int i = 0; i < 11; i++) expected[i] = Double.parseDouble(DEFAULTS[i]);
        assertArrayEquals(expected, intent.getDoubleArrayExtra("parametros"), 0);
        assertTrue(intent.getBooleanExtra("musica", false));
        // Snackbar.show displays its text as a Toast, so ShadowToast can read it.
        assertEquals("Pandemia is starting", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldStartsNothing() {
        // Field 4 is emptied, and the assertion expects no intent to be queued.
        activity.editpar[4].setText("");
        activity.findViewById(R.id.fab).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
