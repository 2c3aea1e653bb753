/*
 * Loads the promoted games from an internal config file, picks them in round-robin order and
 * decodes each one's GIF on a background thread, so the UI can poll isReady and then take the
 * image. refresh starts a load only when ads are active, the list is not empty and no load is
 * running. The ready and loading flags and the image are volatile because the worker thread writes
 * them while the render thread reads them. A view counter kept in preferences is raised once per
 * construction and reset by showed. open launches the promoted app when it is installed, otherwise
 * its store page.
 */
package com.lorriro.scribbler.crosspromo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.file.DataFile;
import com.lorriro.scribbler.file.DataFileSection;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class CrossPromoManager
{
    private Preferences           prefs;
    private ArrayList<CrossPromo> crossPromos     = new ArrayList<CrossPromo>();
    private CrossPromo            currentCrossPromo;
    private Game                  game;
    /**
     * Set by the loader thread once animatedGif holds the decoded image; cleared at the start of
     * each refresh.
     */
    private volatile boolean      ready           = false;
    private volatile boolean      loading         = false;
    private boolean               alreadyShowedThisSession = false;
    private volatile AnimatedImage animatedGif;
    private final String          sourceGame      = "scribbleracer2";
    private int                   showInterval    = 3;
    private int counter;

    public CrossPromoManager(Game game)
    {
        this.game = game;
        // user preferences, stores the promo view counter
        prefs = Gdx.app.getPreferences("crosspromo");
        initCounter();
        load();
    }

    public void load()
    {
        // read and parse crosspromo.conf
        FileHandle f = Gdx.files.internal("crosspromo.conf");
        ByteArrayInputStream stream = new ByteArrayInputStream(f.readBytes());
        DataFile dataFile = new DataFile(stream);

        List<DataFileSection> sectionCrossPromos = dataFile.getSectionsByType("CrossPromos");
        // Reads only the first CrossPromos section; each CrossPromo child inside it becomes one
        // entry.
        List<DataFileSection> sectionCrossPromo = sectionCrossPromos.get(0).getSectionsByType("CrossPromo");
        
        for (int i=0; i < sectionCrossPromo.size(); i++)
        {
        	CrossPromo crossPromo = new CrossPromo();
        	
        	if (sectionCrossPromo.get(i).getDataItemByName("gameName") != null) {
        		crossPromo.gameName = (String) sectionCrossPromo.get(i).getDataItemByName("gameName").getData();
        	} else {
        		Gdx.app.error("Debug", "no gameName defined in crossPromos config file");
        		// An entry missing any of the four fields is logged and skipped, so crossPromos
        		// holds only complete entries and may end up empty.
        		continue;
        	}
        	
            if (sectionCrossPromo.get(i).getDataItemByName("packageName") != null) {
            	crossPromo.packageName = (String) sectionCrossPromo.get(i).getDataItemByName("packageName").getData();
            } else {
                Gdx.app.error("Debug", "no packageName defined in crossPromos config file");
                continue;
            }
            
            if (sectionCrossPromo.get(i).getDataItemByName("gifSrc") != null) {
            	crossPromo.gifSrc = (String) sectionCrossPromo.get(i).getDataItemByName("gifSrc").getData();
            } else {
                Gdx.app.error("Debug", "no gifSrc defined in crossPromos config file");
                continue;
            }
            
            if (sectionCrossPromo.get(i).getDataItemByName("adVariant") != null) {
            	crossPromo.adVariant = (String) sectionCrossPromo.get(i).getDataItemByName("adVariant").getData();
            } else {
                Gdx.app.error("Debug", "no adVariant defined in crossPromos config file");
                continue;
            }
        	
            crossPromos.add(crossPromo);
		}

    }

    private void initCounter()
    {
    	// Defaults to 1 when nothing is stored, so the first run stores 2; after showed() has
    	// stored 0, the next start stores 1.
    	counter = prefs.getInteger("counter", 1) + 1;

    	saveCounter();
    }

    private void saveCounter()
    {
        prefs.putInteger("counter", counter);
        prefs.flush();
    }

    public void refresh()
    {
        Gdx.app.log("Debug", "crosspromo: try to refresh");

        // A load in flight is left alone, so a second call does not start another decoder thread.
        if (isLoading())
        {
            return;
        }

        // Cleared before loading so callers do not take the previous image while the new one is
        // decoding.
        ready = false;

        if (shouldShow())
        {
            Gdx.app.log("Debug", "crosspromo: load gif");
            currentCrossPromo = selectCrossPromo();
            
            loading = true;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Gdx.app.log("Debug", "crosspromo load, thread started: " + currentCrossPromo.gifSrc);
                    animatedGif = new AnimatedImage(GifDecoder.loadGIF(currentCrossPromo.gifSrc));
                    Gdx.app.log("Debug", "crosspromo loaded");
                    // ready is raised after animatedGif is assigned, so a reader that sees ready
                    // also sees the new image.
                    ready = true;
                    loading = false;
                }
            }).start();
        } else
        {
            Gdx.app.log("Debug", "crosspromo NOT loading gif");
            loading = false;
            ready = false;
        }
    }
    
    /**
     * Starts at -1 so the first selection is entry 0; with three entries, successive calls return
     * 0, 1, 2, 0 and so on.
     */
    private int crossPromoIndex = -1;

    private CrossPromo selectCrossPromo()
    {
    	crossPromoIndex++;
    	// Relies on a non-empty list, which shouldShow checks before refresh selects.
    	if (crossPromoIndex >= crossPromos.size())
    	{
    		crossPromoIndex = 0;
    	}
    	
        return crossPromos.get(crossPromoIndex);
    }
    
    public String getGameName()
    {
    	if (currentCrossPromo != null)
    	{
    		return currentCrossPromo.gameName;
    	} else
    	{
    		return "";
    	}
    }

    public AnimatedImage getAnimatedGif()
    {
        return animatedGif;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void dispose()
    {
        if (animatedGif != null)
        {
            animatedGif.dispose();
        }
    }

    public boolean isLoading()
    {
        return loading;
    }

    public boolean shouldShow()
    {
        if (!game.isAdActive()) return false;
        
        if (crossPromos.isEmpty()) return false;
        
        return true;
    }

    public void showed()
    {
        alreadyShowedThisSession = true;
        counter = 0;
        saveCounter();
    }
    
    public void open(String packageName, String url)
    {
        // If the app is installed and starts, the store page is not opened; a failed start falls
        // through to the URL.
        if (game.getInstallChecker().isInstalled(packageName))
        {
            if (game.getInstallChecker().startPackage(packageName))
            {
                return;
            }
        }
        
        Gdx.net.openURI(url);
    }

    public String getUrl()
    {
    	if (currentCrossPromo != null)
    	{
    		// Store URI for the current package, with a referrer naming sourceGame as the source
    		// and the ad variant as the content.
    		return "market://details?id=" + currentCrossPromo.packageName + "&referrer=utm_source%3D" + sourceGame + "%26utm_medium%3Dcrosspromogif%26utm_campaign%3Dcrosspromo%26utm_content=" + currentCrossPromo.adVariant;
    	} else
    	{
    		return "";
    	}
    }

    public String getPackageName()
    {
    	if (currentCrossPromo != null)
    	{
    		return currentCrossPromo.packageName;
    	} else
    	{
    		return "";
    	}
    }
}
