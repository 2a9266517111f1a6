/*
 * Applet that hosts a trend display. init clamps a request-period limit taken from an applet
 * parameter. start builds a resource handler and a TrendManager and hands the manager to the
 * studio. wizStart then fetches the trend profile from the server and starts the manager with a
 * TrendCfg built from it. stop and destroy tear the manager down and null both fields, so restart
 * rebuilds everything from scratch; printing goes through the manager's snapshot or through the
 * applet registered under the configuration file name.
 */
package mivinix.trend;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.FileNotFoundException;
import java.io.IOException;

import mivinix.common.MivinixApplet;
import mivinix.requester.GetTrendProfileQuery;
import mivinix.requester.RequesterException;
import mivinix.util.ResourceHandler;
import mivinix.util.ZMessage;
import mivinix.util.ZToolkit;

public class Trend extends MivinixApplet
{
    private TrendManager trendManager;
    private static final String s_resName = "mivinix.trend.InetTrendRcs";
    private ResourceHandler trendRh;

    public void init()
    {
        super.init();
        // A missing parameter makes parseInt throw NumberFormatException as well, so an absent or
        // non-numeric value leaves the static limit as it was.
        String sTmp = getParameter("MAX_REQ_PERIOD");
        try {
            TagDataCache.MAX_REQ_PERIOD = Integer.parseInt(sTmp);
            // The value is clamped to 4..8760, so 2 becomes 4 and 10000 becomes 8760. The field is
            // static, so the result is shared by all code reading it, not held per applet.
            if (TagDataCache.MAX_REQ_PERIOD < 4) TagDataCache.MAX_REQ_PERIOD = 4;
            else if (TagDataCache.MAX_REQ_PERIOD > 8760) TagDataCache.MAX_REQ_PERIOD = 8760;
        }
        catch (NumberFormatException nfe) {} 
    }



    public void start()
    {
        super.start();
        // A fresh handler and manager are built on every start because stop nulls both fields.
        trendRh = new ResourceHandler(s_resName, this);
        trendManager = new TrendManager(this);
        startInetStudio(trendManager);
    }


    public void restart()
    {
        ZMessage.debug(this, "restart");
        // The studio is notified before stop tears down the manager, and start then builds a new
        // one.
        inetStudio.notifyDestroy();
        stop();
        start();
    }


    public ResourceHandler getPrivateRh()
    {
        return trendRh;
    }


    protected void wizStart()
    {
        // Does nothing until start has created the manager and the user is active.
        if(trendManager!=null && isUserActive)
        {
            try
            {
                GetTrendProfileQuery gtpq = new GetTrendProfileQuery();
                // The profile values are read from the query right after sendQuery returns, so the
                // query must already be answered by then.
                inetStudio.getRequester().sendQuery(gtpq);

                // The configuration's reference time is the local clock shifted by this
                // difference; for example, 10,000,000 ms local with a difference of 3,600,000
                // gives 6,400,000.
                long timeDifferences = inetStudio.getServerLocale().getTimeDifferences();
                
                TrendCfg cfg = new TrendCfg(
                    getCfgFileName(), 
                    System.currentTimeMillis() - timeDifferences, 
                    inetStudio.getServerLocale().getTimeZone(),
                    inetStudio.getServerLocale().getDateFormatPattern(),
                    this, trendManager);

                cfg.setStationNames(gtpq.getStationNames());
                cfg.setTimeDifferences(timeDifferences);
                cfg.setChangeFontName(gtpq.isChangeFontName());
                cfg.setChangeFontSize(gtpq.isChangeFontSize());
                cfg.setFontName(gtpq.getFontName());
                cfg.setFontSize(gtpq.getFontSize());
                cfg.setLabelTagDesc(gtpq.getLabelTagDesc());
                cfg.setLegendVertical(gtpq.isLegendVertical());
                // Reached only when no exception was thrown; any of the three failures below
                // leaves the manager unstarted.
                trendManager.start(cfg);
            }
            catch(FileNotFoundException fnfe)
            {
                ZMessage.optionPopup(this, allRh, "TYPE_ERRROR",
                    "Could not find trend profile: "+getCfgFileName(),
                    allRh.getResourceString("OK"), false);
            }
            catch(IOException ioe)
            {
                ZMessage.println(this,"failed to load profile",ioe); // $NON-NLS-1$
            }
            catch(RequesterException re)
            {
                ZMessage.println(this,"Warning! Could not load trend parameters.",re); // $NON-NLS-1$
            }
        }
    }

    public void wizStop()
    {
        if(trendManager!=null) trendManager.stop();
    }


    public void stop()
    {
        if (trendManager != null)
        {
            // The applet is removed from the studio before its manager is destroyed, and the null
            // check makes a second stop, or a destroy after stop, skip the teardown.
            removeFromStudio();
            trendManager.destroy();
        }
        trendManager = null;
        trendRh = null;
        super.stop();
    }



    public void destroy() 
    {
        if (trendManager != null)
        {
            removeFromStudio();
            trendManager.destroy();
        }
        trendManager = null;
        trendRh = null;

        super.destroy(); 
    } 


    /**
     * Print the trend applet into an image exported to html page
     */
    public String scriptPrint()
    {
        // Depends on trendManager being set, which holds only between start and stop or destroy.
        Rectangle bounds = trendManager.getBounds();
        Image img = trendManager.snapshot();
        return ZToolkit.customPrinting(img, bounds.x, bounds.y, this);
    }

    public void printAll(Graphics g)
    {
        if (inetStudio != null)
        {
            // Prints whichever applet is registered under the configuration file name, which may
            // be this applet or another Trend; anything else gets the cannot-print popup.
            Object applet = inetStudio.getApplet(cfgFileName);
            if ((applet != null) && (applet instanceof Trend))
                ((Trend)applet).printComponents(g);           
            else
                ZMessage.optionPopup(this, allRh, "TYPE_ERRROR", "MSG_CANNOTPRINT", allRh.getResourceString("OK"), true);
        }
        else
            ZMessage.optionPopup(this, allRh, "TYPE_ERRROR", "MSG_CANNOTPRINT", allRh.getResourceString("OK"), true);
    }

    public String getMivinixAppletName()
    {
        return "Trend";
    }
}
