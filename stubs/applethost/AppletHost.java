// Stand-in for the browser's Java applet support: a Frame holding one applet with its page's parameters.
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletHost extends Frame implements AppletStub, AppletContext {
	private final Applet applet;
	private final Map<String, String> params;
	private final URL documentBase;
	private final URL codeBase;

	// args: appletClass width height documentBaseFolder [NAME=value ...]
	public static void main(String[] args) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 4; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		new AppletHost(applet, Integer.parseInt(args[1]), Integer.parseInt(args[2]), new File(args[3]), params).open();
	}

	public AppletHost(Applet applet, int width, int height, File documentFolder, Map<String, String> params) throws MalformedURLException {
		super(applet.getClass().getName());
		this.applet = applet;
		this.params = params;
		documentBase = documentFolder.getAbsoluteFile().toURI().toURL();
		codeBase = AppletHost.class.getProtectionDomain().getCodeSource().getLocation();
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(width, height));
		add("Center", applet);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// as a browser does, the page goes even when the applet fails to stop
				try {
					AppletHost.this.applet.stop();
					AppletHost.this.applet.destroy();
				} finally {
					dispose();
				}
			}
		});
	}

	public void open() {
		pack();
		setVisible(true);
		applet.init();
		applet.start();
		validate();
	}

	public boolean isActive() {
		return isDisplayable();
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	public AudioClip getAudioClip(URL url) {
		// Sound is not supported: null is given, whereas a browser's context returns a clip for
		// the URL.
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return applet.getClass().getName().equals(name) ? applet : null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		// The page is not shown; the request is only printed.
		System.out.println("showDocument " + url + " in " + target);
	}

	public void showStatus(String status) {
		// The status goes to standard output, not to a browser's status line.
		System.out.println(status);
	}

	/**
	 * Streams are not kept: any stream passed here is dropped, so getStream always gives null.
	 */
	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
