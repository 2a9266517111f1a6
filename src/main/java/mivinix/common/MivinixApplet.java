package mivinix.common;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Panel;

import mivinix.util.ResourceHandler;

/**
 * Base of the page's applets: reads the page's parameters and joins the studio of the page, which
 * calls wizStart once its session on the server is open.
 */
public abstract class MivinixApplet extends Applet {
	protected InetStudio inetStudio;
	protected boolean isUserActive = false;
	protected String cfgFileName;
	protected ResourceHandler allRh;
	// the applet's own view, which reacts to its session's status
	Panel panel;

	public void init() {
		cfgFileName = getParameter("CFG_FILE");
		allRh = new ResourceHandler("mivinix.util.AllRsc", this);
	}

	public ResourceHandler getAllRh() {
		return allRh;
	}

	public int getPortNumber() {
		try {
			return Integer.parseInt(getParameter("PORT"));
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public String getSessionId() {
		return getParameter("SESSION_ID");
	}

	protected String getCfgFileName() {
		return cfgFileName;
	}

	protected void startInetStudio(Panel panel) {
		this.panel = panel;
		setLayout(new BorderLayout());
		add("Center", panel);
		validate();
		inetStudio = InetStudio.register(this);
	}

	protected void removeFromStudio() {
		if (inetStudio != null)
			inetStudio.unregister(this);
		if (panel != null)
			remove(panel);
		panel = null;
	}

	protected abstract void wizStart();

	public abstract void wizStop();

	public abstract void restart();

	public abstract String getMivinixAppletName();
}
