package mivinix.common;

import java.awt.EventQueue;
import java.util.Hashtable;
import java.util.Vector;

import mivinix.requester.CommStatusListener;
import mivinix.requester.Requester;
import mivinix.requester.RequesterException;
import mivinix.requester.ServerLocale;
import mivinix.util.ZMessage;

/**
 * The studio of one page (document base): its own session on the server, the server locale, and
 * the applets it starts once the session is open.
 */
public class InetStudio implements CommStatusListener {
	private static Hashtable studios = new Hashtable();
	private String page;
	private Requester requester;
	private ServerLocale serverLocale;
	private Vector applets = new Vector();
	private boolean connected = false;

	static synchronized InetStudio register(MivinixApplet applet) {
		String page = applet.getDocumentBase().toString();
		InetStudio studio = (InetStudio) studios.get(page);
		boolean isNew = studio == null;
		if (isNew) {
			studio = new InetStudio(applet, page);
			studios.put(page, studio);
		}
		// held before add, which may start the applet at once
		applet.inetStudio = studio;
		studio.add(applet);
		// started once its first applet is held, so that the applet hears of a refusal or failed connect
		if (isNew)
			studio.requester.start(applet, applet.getPortNumber(), applet.getSessionId(), studio);
		return studio;
	}

	private InetStudio(MivinixApplet applet, String page) {
		this.page = page;
		requester = new Requester(applet.getDocumentBase());
	}

	private void add(MivinixApplet applet) {
		boolean activate;
		synchronized (this) {
			applets.addElement(applet);
			activate = connected;
		}
		// An applet that joins an open session starts at once.
		if (activate)
			activate(applet);
	}

	synchronized void unregister(MivinixApplet applet) {
		applets.removeElement(applet);
	}

	private void activate(MivinixApplet applet) {
		applet.isUserActive = true;
		applet.wizStart();
	}

	private synchronized MivinixApplet[] getApplets() {
		MivinixApplet[] list = new MivinixApplet[applets.size()];
		applets.copyInto(list);
		return list;
	}

	public void commConnected() {
		ZMessage.println(this, 7);
		try {
			serverLocale = requester.getServerLocale();
		} catch (RequesterException re) {
			ZMessage.println(this, "could not read the server locale", re);
			return;
		}
		synchronized (this) {
			connected = true;
		}
		MivinixApplet[] list = getApplets();
		for (int i = 0; i < list.length; i++)
			activate(list[i]);
	}

	public void commBroken() {
		ZMessage.println(this, 8);
		boolean wasConnected;
		synchronized (this) {
			wasConnected = connected;
			connected = false;
		}
		final MivinixApplet[] list = getApplets();
		for (int i = 0; i < list.length; i++) {
			list[i].isUserActive = false;
			// A session that never opened started no applet session to report it.
			if (!wasConnected && list[i].panel instanceof CommStatusListener)
				((CommStatusListener) list[i].panel).commBroken();
		}
		// The applets' own sessions see the break too and tell the user: they go first.
		try {
			Thread.sleep(500);
		} catch (InterruptedException ie) {
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < list.length; i++)
					list[i].wizStop();
			}
		});
	}

	public void commRejected() {
		ZMessage.println(this, 9);
		MivinixApplet[] list = getApplets();
		for (int i = 0; i < list.length; i++)
			if (list[i].panel instanceof CommStatusListener)
				((CommStatusListener) list[i].panel).commRejected();
	}

	/**
	 * Ends the studio's session; the page's next applet to register gets a new studio.
	 */
	public void notifyDestroy() {
		synchronized (InetStudio.class) {
			if (studios.get(page) == this)
				studios.remove(page);
		}
		requester.removeCommStatusListener(this);
		requester.destroy();
	}

	public Requester getRequester() {
		return requester;
	}

	public ServerLocale getServerLocale() {
		return serverLocale;
	}

	public Object getApplet(String cfgFileName) {
		MivinixApplet[] list = getApplets();
		for (int i = 0; i < list.length; i++)
			if (cfgFileName != null && cfgFileName.equals(list[i].cfgFileName))
				return list[i];
		return null;
	}
}
