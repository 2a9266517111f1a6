/*
 * Opens the named page, with ".html" appended and resolved against the applet's page address, in a
 * new browser window. A malformed address is only logged.
 */
package mivinix.util;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

public class HTMLTools {
	public static void showLocalizedDocument(Applet applet, String docName, String title) {
		try {
			applet.getAppletContext().showDocument(new URL(applet.getDocumentBase(), docName + ".html"), "_blank");
		} catch (MalformedURLException e) {
			ZMessage.println(applet, "cannot show " + docName, e);
		}
	}
}
