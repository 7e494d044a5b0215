package es.zalretix.amaro.pandemic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.text.DecimalFormat;

public class ActivityVirus extends AppCompatActivity
{
    DinamicaView dinamica;
    MediaPlayer mplayer;
    boolean tocar=true;

    volatile boolean continuar=true;
    int dt=1000, tiempo;

    int ndays=100;
    double beta[],gamma[];
    int [] nstot,nitot,nrtot,ndtot,nsdia,nidia,nrdia,nddia;

    int ndim, ntot;
    double r0, rhosigma, temp, tr, deltatr, pinfection, pdeath, tlock, rlock,reproduction[];
    double params[];
    int [][] ns,ni,nr,nd,nti;
    float density;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try{
            getSupportActionBar().hide();
        }
        catch(NullPointerException npe){}
        density = getResources().getDisplayMetrics().density;
        // params is read by index 0..10 in inicializa(), so the "parametros" extra must hold at
        // least 11 values.
        params = getIntent().getDoubleArrayExtra("parametros");
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        inicializa();
        dinamica  = new DinamicaView(this);
        setContentView(dinamica);
        hilo = new Thread(dinamica);
        hilo.start();
        // The extra is read after the thread has started. Music plays only when the caller passes
        // "musica"=true; onResume() starts it.
        tocar = getIntent().getBooleanExtra("musica", false);
    }
    void musica()
    {
        // Releases any earlier player before a new one is created.
        if(mplayer != null) mplayer.release();
        mplayer= MediaPlayer.create(this,R.raw.virus);
        mplayer.seekTo(0);
        mplayer.start();
    }

    @Override
    public void onPause()
    {
        super.onPause();  // Always call the superclass method first
        continuar=false;
        // The player is released but the reference stays set; onResume() starts a new one.
        if(mplayer != null) mplayer.release();
    }
    @Override
    public void onResume()
    {
        super.onResume();  // Always call the superclass method first
        continuar=true;
        if(tocar) musica();
        // onPause() clears continuar, so the thread leaves its loop; the simulation then restarts
        // from day 0 with fresh grids. A thread still sleeping keeps running, up to the last day,
        // and is not replaced.
        if(!hilo.isAlive())
        {
            inicializa();
            hilo = new Thread(dinamica);
            hilo.start();
        }
    }
    public void inicializa()
    {
        tiempo=0;
        ndim=(int)params[0];  r0=params[1];  rhosigma=params[2];
        temp=params[3]; tr=params[4]; deltatr=params[5];
        pinfection=params[6]; pdeath=params[7];
        tlock=params[8]; rlock=params[9]; //(t,r)_lock (time,range of lockdown)
        ndays=(int)params[10]; //Simulate ndays:
        //Initialization:
        //============== ECOLOGY ==================================
        ntot=ndim*ndim;
        // Data collectors
        beta=new double[ndays]; gamma=new double[ndays]; reproduction=new double[ndays];
        nstot=new int[ndays]; nitot=new int[ndays]; nrtot=new int[ndays]; ndtot=new int[ndays];
        nsdia=new int[ndays]; nidia=new int[ndays]; nrdia=new int[ndays]; nddia=new int[ndays];
        // Population values
        for(int t=0;t<ndays;t++)
        {
            nstot[t]=ntot-1; nitot[t]=1; nrtot[t]=0; ndtot[t]=0; //New data collectors
            nsdia[t]=0; nidia[t]=0; nrdia[t]=0; nddia[t]=0;
            reproduction[t]=0;
            gamma[t]=0;
            beta[t]=0;
        }
        //Grids:
        ns=new int[ndim][ndim];  // Susceptible grid
        ni=new int[ndim][ndim];  // Infected grid
        nr=new int[ndim][ndim];  // Recovered grid
        nd=new int[ndim][ndim];  // Death grid
        nti=new int[ndim][ndim]; // Matrix with time of infection
        for(int x=0; x<ndim; x++) // init all cells
        {
            for(int y=0; y<ndim; y++)
            {
                ns[x][y]=1;
                ni[x][y]=0;
                nr[x][y]=0;
                nd[x][y]=0;
                nti[x][y]=0;
            }
        }
        // One infected seed in the centre cell, matching nitot=1 and nstot=ntot-1 in the totals
        // above.
        int x0=ndim/2, y0=ndim/2;
        ns[x0][y0]=0;
        ni[x0][y0]=1;
    }
    public void propaga(int t)
    {
        int xi,yi;
        double aleat;
        // Exact comparison of a double day with the int t: the lockdown range replaces r0 only on
        // the day equal to tlock, and a non-integer tlock never triggers it.
        if(t==tlock) r0=rlock; // Lockdown !
        // New data collectors
        nsdia[t]=0; nidia[t]=0; nrdia[t]=0; nddia[t]=0;  //New daily values
        // Day t starts from the totals of day t-1, so t must be at least 1; run() increments
        // tiempo before calling, so day 0 is never propagated and keeps the seed values from
        // inicializa().
        nstot[t]=nstot[t-1]; nitot[t]=nitot[t-1]; nrtot[t]=nrtot[t-1]; ndtot[t]=ndtot[t-1]; //Total values equal to the last
        //DIFFUSION
        for(int x=0; x<ndim; x++) for(int y=0; y<ndim; y++) // BROWNIAN DIFFUSION OF INFECTED individuals
        {   // Contagion:
            if(ni[x][y]==1) // If there is an infected in (x,y)
            {   int n=ninteract(); double r=radius();
                for(int j=0;j<n;j++)
                {   aleat=Math.random(); xi=(int)(x-r+2*r*aleat);
                    aleat=Math.random(); yi=(int)(y-r+2*r*aleat);
                    // Clamp to the grid borders
                    if(xi<0) xi=0; if(yi<0) yi=0; if(xi>=ndim) xi=ndim-1; if(yi>=ndim) yi=ndim-1;
                    if( ns[xi][yi]==1 && Math.random()<pinfection ) // Fuerza de virulencia
                    {
                        ns[xi][yi]=0;
                        ni[xi][yi]=1; // Infect !
                        nti[xi][yi]=t;
                        //Stat dailly and total counters:
                        nsdia[t]-=1;
                        nstot[t]-=1; // One less susceptible
                        nidia[t]+=1;
                        nitot[t]+=1; // One more infected
                    }
                }
                // RECOVERY: probability 1/(1+exp((tr-(t-ti))/dtr))
                double I=(t-nti[x][y]), ptr=1/(Math.exp((tr-I)/deltatr)+1);
                // recTime is a random number between 0 and 1
                double recTime=Math.random(); if(recTime<0.0001) recTime=Math.random(); if(recTime<0.0001) recTime=Math.random();
                if( recTime < ptr ) //Randomly recover with probability ptr
                {
                    ni[x][y]=0;
                    nr[x][y]=1;  // Recovered
                    //Stat daily and total counters:
                    nrdia[t]+=1;
                    nrtot[t]+=1; // One more recovered...
                    nitot[t]-=1; // One less infected...
                    // DEATH (if no recovery):
                    if(Math.random()<pdeath)
                    {
                        nd[x][y]=1;
                        nr[x][y]=0;
                        //Stat daily and total counters:
                        nddia[t]+=1;
                        ndtot[t]+=1; // One more death
                        nrdia[t]-=1; // One less recovered...
                        nrtot[t]-=1; // One less recovered...
                    }
                }
            }
            // End of contagion
        }
        // Basic reproduction number (SIR model)
        if(nitot[t-1]>0) // Avoid division by zero
        {
            gamma[t]=(float)nrdia[t]/(float)nitot[t-1]; // Daily values averaged over (averaged by) the infected at t=(today)-1
            beta[t]=-(float)ntot*nsdia[t]/nitot[t-1]/nstot[t-1];
        }
        // gamma[t] stays 0 when nobody recovered or nitot[t-1] was 0, and reproduction[t] then
        // keeps its initialised 0 instead of dividing by zero.
        if(gamma[t]>0) reproduction[t]=beta[t]/gamma[t]; // R0 initially beta/gamma;
        // Some sanity comprovation:
        if(nitot[t]<0) nitot[t]=0;
        // Stops the simulation thread after the last day stored in the arrays. run() also checks
        // tiempo+1>=ndays.
        if(t+1==ndays) continuar=false;
    }
    public int ninteract()
    {
        int maxinterac=100; // maximum number of interacctions of individuals
        boolean rejected=true; int n=0; double phin;
        while(rejected) // Exponential size distribution of gatherings:
        {   n=Math.round((float)(maxinterac*Math.random()));
            // Acceptance weight for a gathering of size n in the rejection loop. Small temp makes
            // phin tiny for large n, so the loop can spin many times; temp must stay above 0 or
            // the exponent divides by zero, so the touch handler keeps it at 0.1 or more.
            phin=Math.exp(-n/temp)/(Math.exp(1/temp)-1); // Exponential with temperatura
            if(Math.random()<phin)
                rejected=false;
        }
        // The drawn size is scaled by rhosigma and rounded, so rhosigma=0 gives zero contact
        // attempts and contagion stops.
        return Math.round((float)(n*rhosigma));
    }
    public double radius()
    {
        boolean rejected=true; double prob;
        double tmax=ndim/2.0; double t=0;
        while(rejected) // Exponential distribution of jumps with mean r0:
        {   t=tmax*Math.random();
            // Rejection sampling on [0, ndim/2) with density exp(-t/r0)/r0. When r0 is below 1 the
            // density exceeds 1 near 0 and acceptance is easy; when r0 is large it drops toward
            // 1/r0 and the loop takes longer. With r0=0 this divides by zero, so the touch handler
            // keeps r0 at 0.2 or more.
            prob= Math.exp(-t/r0)/r0;
            if(Math.random()<prob) rejected=false;
        }
        return t;
    }
    //VIEW
    class DinamicaView extends View implements Runnable
    {

        int eWidth, eHeight, paintMode=1; // If 0 nothing will be paint
        Paint ptext,pbackground, pinfect, psusc, precup, pdead, pdeadict;
        Paint pbutton, prule, pblackcontour;
        DecimalFormat ndf = new DecimalFormat("#.##");
        float  y1,y2,y3,y4,y5,y6,y7,y8,y9,
                xb0,xb1,xb2,xb3,xb4,xb5,width,height,drad,dif;
        public DinamicaView(Context context)
        {
            super(context);
            ptext = new Paint(); ptext.setColor(Color.BLACK);
            ptext.setTextSize(20*density);
            pbackground=new Paint(); pbackground.setColor(Color.WHITE);
            pinfect = new Paint();
            psusc = new Paint();
            precup = new Paint();
            pdead = new Paint();
            pdeadict = new Paint();
            psusc.setColor(Color.GREEN);
            pinfect.setColor(Color.RED);
            precup.setColor(Color.BLUE);
            pdead.setColor(Color.BLACK);
            pdeadict.setColor(Color.MAGENTA);
            psusc.setTextSize(20*density); pinfect.setTextSize(20*density);
            precup.setTextSize(20*density); pdead.setTextSize(20*density);
            pdeadict.setTextSize(20*density);
            // Menu:
            pbutton=new Paint(); prule=new Paint(); pblackcontour=new Paint();
            pbutton.setColor(Color.LTGRAY); prule.setColor(Color.CYAN);
            pblackcontour.setColor(Color.DKGRAY);
            pblackcontour.setStyle(Paint.Style.STROKE); pblackcontour.setStrokeWidth(2*density);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            eWidth = w;
            eHeight = h;
        }
        @Override
        public void onDraw(Canvas canvas)
        {
            int i,j; float xc,yc,rc;
            width=canvas.getWidth(); height=canvas.getHeight(); dif=width/10;
            // Papel pintado:
            canvas.drawPaint(pbackground);
            // Cell radius is half of width/ndim, so the map fills a width-by-width square at the
            // top. The menu below therefore starts at y1=width.
            xc=0; yc=0; rc=(float)(((double)width/ndim)/2);
            if(paintMode==1)
                for(i=0;i<ndim;i++)
                    for(j=0;j<ndim;j++)
                    {
                        xc=2*i*rc+rc; yc=2*j*rc+rc;
                        if(ni[i][j]==1)      canvas.drawCircle(xc, yc, rc, pinfect);
                        else if(ns[i][j]==1) canvas.drawCircle(xc, yc, rc, psusc);
                        else if(nr[i][j]==1) canvas.drawCircle(xc, yc, rc, precup);
                        else if(nd[i][j]==1) canvas.drawCircle(xc, yc, rc, pdead);
                    }
            // Menú:
            xb0=0; xb1=width/5;
            y1=width; y2=width+xb1/2;
            // The area left below the buttons is divided into 7 equal rows that hold the counters
            // and the +/-- controls.
            drad=(height-y2)/7; //Espaciado
            y3=y2+drad; y4=y3+drad; y5=y4+drad; y6=y5+drad; y7=y6+drad; y8=y7+drad; y9=y8+drad;
            // Cuadros para mostrar números
            xb2=xb1+xb1; canvas.drawRect(xb1,y1,xb2,y2,pbutton); canvas.drawRect(xb1,y1,xb2,y2,pblackcontour);
            xb3=xb2+xb1; canvas.drawRect(xb2,y1,xb3,y2,pbutton); canvas.drawRect(xb2,y1,xb3,y2,pblackcontour);
            xb4=xb3+xb1; canvas.drawRect(xb3,y1,xb4,y2,pbutton); canvas.drawRect(xb3,y1,xb4,y2,pblackcontour);
            xb5=xb4+xb1; canvas.drawRect(xb4,y1,xb5,y2,pbutton); canvas.drawRect(xb4,y1,xb5,y2,pblackcontour);
            canvas.drawText("Map",xb1+5*density,y2-5*density,ptext);
            canvas.drawText("SIR",xb2+5*density,y2-5*density,ptext);
            canvas.drawText("D",xb3+5*density,y2-5*density,ptext);
            canvas.drawText("D'",xb4+5*density,y2-5*density,ptext);
            //Texto principal
            canvas.drawText("Day "+tiempo, xb0,y2-5*density,ptext);
            canvas.drawText(" Susceptible= "+nstot[tiempo], xb0,y4-5*density,psusc);
            canvas.drawText(" Infected= "+nitot[tiempo]   , xb0,y5-5*density,pinfect);
            canvas.drawText(" Recovered= "+nrtot[tiempo]  , xb0,y6-5*density,precup);
            canvas.drawText(" Death= "+ndtot[tiempo]      , xb0,y7-5*density,pdead);
            canvas.drawText(" Total= "+ntot      , xb0,y8-5*density,ptext);
            // Cuadros para los botones
            canvas.drawRect(xb3,y3, xb4-5*density,y4,pbutton);
            canvas.drawRect(xb3,y5, xb4-5*density,y6,pbutton);
            canvas.drawRect(xb3,y7, xb4-5*density,y8,pbutton);

            canvas.drawRect(xb4,y3, xb5-5*density,y4,pbutton);
            canvas.drawRect(xb4,y5, xb5-5*density,y6,pbutton);
            canvas.drawRect(xb4,y7, xb5-5*density,y8,pbutton);

            canvas.drawRect(xb3-5*density,y3, xb5-5*density,y4,pblackcontour);
            canvas.drawRect(xb3-5*density,y5, xb5-5*density,y6,pblackcontour);
            canvas.drawRect(xb3-5*density,y7, xb5-5*density,y8,pblackcontour);

            canvas.drawRect(xb3-5*density,y3, xb4-5*density,y4,pblackcontour);
            canvas.drawRect(xb3-5*density,y5, xb4-5*density,y6,pblackcontour);
            canvas.drawRect(xb3-5*density,y7, xb4-5*density,y8,pblackcontour);

            canvas.drawText("--",xb3,y4,ptext); canvas.drawText("+",xb4,y4,ptext);
            canvas.drawText("--",xb3,y6,ptext); canvas.drawText("+",xb4,y6,ptext);
            canvas.drawText("--",xb3,y8,ptext); canvas.drawText("+",xb4,y8,ptext);

            canvas.drawText("Range:"+ndf.format(r0),xb3-5*density,y3-5*density,ptext);
            canvas.drawText("Exposition:"+ndf.format(rhosigma),xb3-5*density,y5-5*density,ptext);
            canvas.drawText("Mobility:"+ndf.format(temp),xb3-5*density,y7-5*density,ptext);
            if(paintMode==2)
            {
                float fitmaxim,scalexsus,aux;
                canvas.drawRect(dif,dif,width-dif,width-dif,pblackcontour);
                float dgraf=(width-2*dif)/ndays; //Ancho de las circunferencias encharcadas
                float xdm=dif, ydm=width-dif;
                // The negative scale maps a count in 0..ntot onto the plot height going upward
                // from ydm. Example: width=1000 gives dif=100 and scalexsus=-800/ntot, so ntot
                // lands at y=100.
                scalexsus=2*dif-width;  scalexsus/=ntot; //Division por el máximo valor vertical

                fitmaxim=1;
                for(i=0;i<tiempo+1;i++)
                    {   aux=fitmaxim*nstot[i]*scalexsus;
                        canvas.drawCircle(xdm+dgraf*i, ydm+aux, dgraf, psusc);  //Susceptibles
                        canvas.drawCircle(xdm+dgraf*i, ydm+nitot[i]*scalexsus, dgraf, pinfect); //Infectados
                        canvas.drawCircle(xdm+dgraf*i, ydm+nrtot[i]*scalexsus, dgraf, precup); // Recuperados (sin ser muertos antes)
                        canvas.drawCircle(xdm+dgraf*i, ydm+ndtot[i]*scalexsus, dgraf, pdead); // Muertes
                        canvas.drawCircle(xdm+dgraf*i, ydm+nddia[i]*scalexsus, dgraf, pdeadict); // Muertes DIARIAS
                    }
                    canvas.drawText(""+nstot[tiempo],xdm+dgraf*tiempo,ydm+fitmaxim*nstot[tiempo]*scalexsus,psusc); //Susceptibles
                    canvas.drawText(""+nitot[tiempo],xdm+dgraf*tiempo,ydm+fitmaxim*nitot[tiempo]*scalexsus,pinfect);
                    canvas.drawText(""+nrtot[tiempo],xdm+dgraf*tiempo,ydm+fitmaxim*nrtot[tiempo]*scalexsus,precup);
                    canvas.drawText(""+ndtot[tiempo],xdm+dgraf*tiempo,ydm+fitmaxim*ndtot[tiempo]*scalexsus,pdead);
                    canvas.drawText(""+nddia[tiempo],xdm+dgraf*tiempo,ydm+fitmaxim*nddia[tiempo]*scalexsus,pdeadict);
                }
            if(paintMode==3)
            {   float fitmaxim,scalex;
                canvas.drawRect(dif,dif,width-dif,width-dif,pblackcontour);
                // Expected deaths if the whole grid fell ill; this is used as the top of the
                // vertical axis.
                float mortsat=(float)(ntot*pdeath);
                float dgraf=(width-2*dif)/ndays; //Ancho de las circunferencias encharcadas
                float xdm=dif, ydm=width-dif;
                float aux;
                scalex=2*dif-width;  scalex/=mortsat;

                fitmaxim=1;
                for(i=0;i<tiempo+1;i++)
                {   aux=fitmaxim*ndtot[i]*scalex;
                    canvas.drawCircle(xdm+dgraf*i, ydm+aux, dgraf, pdead);  //Muertes
                }
                canvas.drawText("" + ndtot[tiempo], xdm + dgraf * tiempo, ydm + fitmaxim * ndtot[tiempo] * scalex, pdeadict);
                canvas.drawText("Total deaths "+mortsat,5*density,dif/2,pdead);
            }
         // End paintMode=3
            if(paintMode==4)
            {   float fitmaxim,scalex;
                canvas.drawRect(dif,dif,width-dif,width-dif,pblackcontour);
                // Axis maximum for daily deaths: total expected deaths spread over about 3*deltatr
                // days.
                float mortsat=(float)(ntot*pdeath/(deltatr*3.0));
                float dgraf=(width-2*dif)/ndays; //Ancho de las circunferencias encharcadas
                float xdm=dif, ydm=width-dif;
                scalex=2*dif-width;  scalex/=mortsat;

                fitmaxim=1;
                canvas.drawText("Daily deaths max "+mortsat+" Today: "+nddia[tiempo],5*density,dif/2,pdead);
                for(i=0;i<tiempo+1;i++)
                {   xc=xdm+dgraf*i; yc=ydm+scalex*fitmaxim * nddia[i];
                    canvas.drawCircle(xc, yc , dgraf, pdeadict);
                    canvas.drawCircle(xc, yc , dgraf, pblackcontour);
                }
                canvas.drawText("" + nddia[tiempo], xdm + dgraf * tiempo, ydm + scalex*fitmaxim * nddia[tiempo], pdead);
            }// End paintMode=4
        }
       @Override
       public boolean onTouchEvent(MotionEvent t)
       {
           float x=0,y=0;
                if(t.getAction() == MotionEvent.ACTION_DOWN)
                {
                    x = t.getX(); y = t.getY();
                    if(y1<y & y<y2)
                    {
                        if(xb1<x & x<xb2) paintMode=1;
                        else if(xb2<x & x<xb3) paintMode=2;
                        // These are separate ifs, not else-ifs, but the x bands do not overlap, so
                        // at most one mode is chosen.
                        if(xb3<x & x<xb4) paintMode=3;
                        if(xb4<x & x<xb5) paintMode=4;
                        invalidate();
                    }
                    else if(y3<y & y<y4)
                    {
                        if(xb3<x & x<xb4) { r0-=0.2; if (r0<0.2)    r0=0.2; }
                        else if(xb4<x & x<xb5) r0+=0.2;
                        invalidate();
                    }
                    else if(y5<y & y<y6)
                    {
                        if(xb3<x & x<xb4) { rhosigma-=0.01; if (rhosigma<0)    rhosigma=0; }
                        else if(xb4<x & x<xb5) rhosigma+=0.01;
                        invalidate();
                    }
                    else if(y7<y & y<y8)
                    {
                        if(xb3<x & x<xb4) { temp-=0.1; if (temp<0.1)    temp=0.1; }
                        else if(xb4<x & x<xb5) temp+=0.1;
                        invalidate();
                    }
                }
           return true;
       }
        @Override
        public void run()
        {
            while(continuar && tiempo+1<ndays)
            {
                // tiempo is advanced before propaga(), so the first step is day 1 and onDraw() can
                // read arrays at tiempo while the thread is still filling them.
                tiempo+=1; //View
                propaga(tiempo); // Ecología

                postInvalidate();
                // Stops before tiempo reaches ndays, so the arrays indexed by tiempo in onDraw()
                // stay in range.
                if(tiempo+1>=ndays) continuar=false;
                try{Thread.sleep(dt);}catch (InterruptedException e){}
            }
        }
    }
    Thread hilo=null;
}
