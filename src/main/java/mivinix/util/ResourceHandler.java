package mivinix.util;

import java.applet.Applet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceHandler {
	private ResourceBundle bundle;

	public ResourceHandler(String bundleName, Applet owner) {
		try {
			bundle = ResourceBundle.getBundle(bundleName, getValidLocale());
		} catch (MissingResourceException e) {
			ZMessage.println(this, "missing bundle " + bundleName);
		}
	}

	// A missing key gives the key itself.
	public String getResourceString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException | NullPointerException e) {
			return key;
		}
	}

	// The base bundles are English: the default locale when a bundle speaks its language, else English.
	public static Locale getValidLocale() {
		Locale l = Locale.getDefault();
		try {
			String lang = ResourceBundle.getBundle("mivinix.util.AllRsc", l).getLocale().getLanguage();
			if (lang.equals(l.getLanguage()) || l.getLanguage().equals("en"))
				return l;
		} catch (MissingResourceException e) {
		}
		return Locale.ENGLISH;
	}
}
