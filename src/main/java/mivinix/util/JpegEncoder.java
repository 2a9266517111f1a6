/*
 * Writes an AWT image to a stream as a baseline JPEG at a chosen quality through ImageIO, after
 * flattening it onto a white RGB canvas.
 */
package mivinix.util;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class JpegEncoder {
	private Image image;
	private int quality;
	private OutputStream out;

	public JpegEncoder(Image image, int quality, OutputStream out) {
		this.image = image;
		// Clamped to 0–100: 150 becomes 100 and -5 becomes 0.
		this.quality = Math.max(0, Math.min(100, quality));
		this.out = out;
	}

	public void Compress() {
		// A toolkit image may still be loading, so the tracker waits for it and its width and
		// height are known. An interrupt just goes on.
		if (!(image instanceof BufferedImage)) {
			MediaTracker t = new MediaTracker(new Canvas());
			t.addImage(image, 0);
			try {
				t.waitForID(0);
			} catch (InterruptedException e) {
			}
		}
		int w = image.getWidth(null), h = image.getHeight(null);
		// Unknown or empty size writes nothing to out.
		if (w <= 0 || h <= 0)
			return;
		BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		// The white fill shows through transparent pixels, since the RGB canvas and JPEG have no
		// alpha.
		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);
		g.drawImage(image, 0, 0, null);
		g.dispose();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam p = writer.getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// Maps 0–100 to ImageIO's 0.0–1.0 scale: 70 becomes 0.7.
		p.setCompressionQuality(quality / 100f);
		try (MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out)) {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(rgb, null, null), p);
		} catch (IOException e) {
			ZMessage.println(this, "JPEG encoding failed", e);
		} finally {
			// The writer is disposed whether or not writing failed.
			writer.dispose();
		}
	}
}
