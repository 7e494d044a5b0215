/*
 * Reads eleven numeric simulation parameters from text fields and, when the floating action button
 * is tapped, starts ActivityVirus with them and a music on/off flag. onCreate binds the views and
 * registers the activity as the button's click listener, so onClick relies on the fields onCreate
 * stored. The options menu fills the fields with preset values, toggles the music flag shown in a
 * label, attaches a plain-text share intent and opens the help, ayuda and credits screens.
 */
package es.zalretix.amaro.pandemic;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    Intent shareIntent;
    /**
     * onCreate binds slots 0 to 10, and onClick reads exactly those indices.
     */
    EditText editpar[];
    TextView tv;
    TextView musicaView;
    /**
     * Sent to ActivityVirus on each launch, so a menu toggle only affects runs started afterwards.
     */
    boolean musica=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.milayout);
        Toolbar toolbar=(Toolbar)findViewById(R.id.mitoolbar);
        setSupportActionBar(toolbar);
        tv=(TextView)findViewById(R.id.mitextview);
        musicaView=(TextView)findViewById(R.id.musica);
        editpar=new EditText[12];
        editpar[0]=(EditText)findViewById(R.id.par0);
        editpar[1]=(EditText)findViewById(R.id.par1);
        editpar[2]=(EditText)findViewById(R.id.par2);
        editpar[3]=(EditText)findViewById(R.id.par3);
        editpar[4]=(EditText)findViewById(R.id.par4);
        editpar[5]=(EditText)findViewById(R.id.par5);
        editpar[6]=(EditText)findViewById(R.id.par6);
        editpar[7]=(EditText)findViewById(R.id.par7);
        editpar[8]=(EditText)findViewById(R.id.par8);
        editpar[9]=(EditText)findViewById(R.id.par9);
        editpar[10]=(EditText)findViewById(R.id.par10);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

    }
    public void onClick(View view) {
        int i;
        double[] parametros;
        // The loop fills indices 0 to 10, so the twelfth entry keeps Java's default of 0.0.
        parametros=new double[12];
        for(i=0;i<11;i++){
            // An empty or non-numeric field leaves the simulation unstarted.
            try{
                // parseDouble ignores surrounding whitespace, so " 20.7 " becomes 20.7, but an
                // empty field throws and aborts the launch.
                parametros[i]=Double.parseDouble(editpar[i].getText().toString());
            }
            catch(NumberFormatException nfe){ return; }
        }
        Intent intent= new Intent(this,ActivityVirus.class);
        // ActivityVirus receives the array under the key "parametros" and the flag under "musica".
        intent.putExtra("parametros",parametros);
        intent.putExtra("musica",musica);
        startActivity(intent);
        Snackbar.make(view, "Pandemia is starting", Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
        }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item=menu.findItem(R.id.share);
        // The provider supplies the share button's chooser, so no click handling for share is
        // needed in onOptionsItemSelected.
        ShareActionProvider miAccionShare=
                (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        shareIntent=new Intent();
        shareIntent .setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "HI. I AM STUDYING THE SPREAD OF A VIRUS WITH THE APP CORONAVIRUS. DOWNLOAD FROM GOOGLE PLAY");

        // getActionProvider returns null when the menu item has no provider, and the share intent
        // is then left unattached.
        if(miAccionShare!=null)
            miAccionShare.setShareIntent(shareIntent);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.share) {
            // Consumed here because the share provider already handles the tap.
            return true;
        }
        if (id == R.id.musica) {
            // Flips the flag and updates the label so the on-screen state matches the value sent
            // on the next launch.
            if(musica) {
                musica = false;
                musicaView.setText("Music is off");
            }
            else {
                musica = true;
                musicaView.setText("Music is on");
            }
            return true;
        }
        if (id == R.id.reload) {
            // Preset values fill fields par0 to par10 in order, leaving every field parseable so
            // onClick can start a run.
            editpar[0].setText("300");
            editpar[1].setText("8");
            editpar[2].setText("0.1");
            editpar[3].setText("20");
            editpar[4].setText("20.7");
            editpar[5].setText("4.5");
            editpar[6].setText("0.2");
            editpar[7].setText("0.3");
            editpar[8].setText("20");
            editpar[9].setText("3");
            editpar[10].setText("100");
            return true;
        }
        if (id == R.id.boton1) {
            Intent intent= new Intent(this,HelpActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.boton2) {
            Intent intent= new Intent(this,AyudaActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.boton3) {
            Intent intent= new Intent(this,CreditsActivity.class);
            startActivity(intent);
            return true;
        }
        // Unhandled ids fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
    }
