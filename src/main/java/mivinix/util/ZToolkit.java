package mivinix.util;

import java.awt.*;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

public class ZToolkit {
	public static boolean isNetscape() {
		return false;
	}

	public static boolean isExplorerVM() {
		return false;
	}

	public static boolean isJava2() {
		return true;
	}

	public static Frame getParentFrame(Component c) {
		while (c != null && !(c instanceof Frame))
			c = c.getParent();
		return (Frame) c;
	}

	// Top-left point of a window of that half size centred on the screen.
	public static Point getScreenMiddle(int halfW, int halfH) {
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		return new Point(Math.max(0, s.width / 2 - halfW), Math.max(0, s.height / 2 - halfH));
	}

	// The image as an HTML img element (JPEG data URL) placed at x, y, for the page to print.
	public static String customPrinting(Image img, int x, int y, Component c) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new JpegEncoder(img, 70, out).Compress();
		return "<img style=\"position:absolute;left:" + x + "px;top:" + y + "px\" src=\"data:image/jpeg;base64,"
				+ Base64.getEncoder().encodeToString(out.toByteArray()) + "\">";
	}
}
