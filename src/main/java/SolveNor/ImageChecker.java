/*
 * Finds a template image in a screen rectangle by brute force. Each capture is compared at every
 * offset, with the shared per-channel tolerance. A template is either a given image or text drawn
 * in the game font read from the registry and cropped to its drawn rows. Transparent template
 * pixels act as "must not be font color", so a text template also rejects a neighboring glyph.
 * After a match, getMatchCenter returns the screen point of the center of the found area.
 */
package SolveNor;

import ControlCenter.RegQuery;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.image.BufferedImage;

/**
 * Sucht ein Bild (oder einen Text in der Schrift des Spiels) in einem Bildschirmbereich. Pixel
 * werden mit der Toleranz von PixelColorChecker.colorVariation verglichen.
 */
public class ImageChecker
{
	private static final Color fontColor = new Color(255, 223, 0);

	private Robot robot;
	private Rectangle area;
	private BufferedImage image;
	private boolean knownFont = true;
	private boolean adjustWidthOf2ndImageToFitInto1st = false;
	private Point matchCenter = null;

	public ImageChecker(Robot robot, int x, int y, int width, int height, BufferedImage image)
	{
		this.robot = robot;
		this.area = new Rectangle(x, y, width, height);
		this.image = image;
	}

	/**
	 * Der Text wird in der Schrift des Spiels (aus der Registry) gezeichnet. Ohne bekannte
	 * Schrift gibt es kein Bild, und match() liefert false.
	 */
	public ImageChecker(Robot robot, int x, int y, int width, int height, String text)
	{
		this.robot = robot;
		this.area = new Rectangle(x, y, width, height);
		// Both the name and a positive size must be known. Otherwise image stays null, and every
		// match() returns false.
		knownFont = RegQuery.s3Font != null && RegQuery.s3FontSize > 0;
		if (knownFont) image = renderText(text, new Font(RegQuery.s3Font, Font.PLAIN, RegQuery.s3FontSize));
	}

	private static BufferedImage renderText(String text, Font font)
	{
		// A 1x1 scratch image only supplies a Graphics2D from which to read the font metrics
		// before the real size is known.
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scratch.createGraphics();
		FontMetrics fm = g.getFontMetrics(font);
		g.dispose();
		int width = fm.stringWidth(text);
		int height = fm.getHeight();
		// Empty text has zero width, which would make a BufferedImage of size zero throw, so null
		// is returned instead.
		if (width <= 0 || height <= 0) return null;

		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		g = result.createGraphics();
		// With antialiasing off, every pixel is either exactly the font color or fully
		// transparent, which matchAt relies on.
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(font);
		g.setColor(fontColor);
		// Drawn on the baseline at the ascent, so the glyphs sit inside the line height.
		g.drawString(text, 0, fm.getAscent());
		g.dispose();

		// auf die Zeilen mit gezeichneten Pixeln zuschneiden; die Breite (auch folgende Leerzeichen)
		// bleibt
		int minY = height, maxY = -1;
		// Each row stops at its first opaque pixel. minY keeps the first drawn row and maxY the
		// last, while blank rows above and below are cut off.
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				if ((result.getRGB(x, y) >>> 24) != 0)
				{
					minY = Math.min(minY, y);
					maxY = y;
					break;
				}
			}
		}
		// maxY stays -1 when nothing was drawn, for example text made only of spaces.
		if (maxY < 0) return null;
		return result.getSubimage(0, minY, width, maxY - minY + 1);
	}

	public boolean isKnownFont()
	{
		return knownFont;
	}

	/**
	 * Schneidet das gesuchte Bild auf die Breite des Bereichs zu.
	 */
	public void setAdjustWidthOf2ndImageToFitInto1st(boolean adjust)
	{
		this.adjustWidthOf2ndImageToFitInto1st = adjust;
	}

	/**
	 * Sucht das Bild im Bereich. Bei Erfolg liefert getMatchCenter() danach die Mitte des Fundes.
	 * Mit setAdjustWidthOf2ndImageToFitInto1st(true) wird das Bild am rechten Rand des Bereichs
	 * abgeschnitten (verglichen wird mindestens die halbe Breite des Bereichs).
	 */
	public boolean match()
	{
		matchCenter = null;
		if (image == null) return false;
		int iw = image.getWidth();
		int ih = image.getHeight();
		// When width adjustment is on, the template may hang past the right edge, down to half the
		// area. With an area 100 wide and a template 80 wide, ox runs 0 to 50, and at ox 40 only
		// 60 columns are compared. Without adjustment, ox runs 0 to 20.
		int minWidth = adjustWidthOf2ndImageToFitInto1st ? Math.min(iw, area.width / 2) : iw;
		// A template taller than the area, or too wide even after adjustment, can never match, so
		// there is no capture.
		if (minWidth > area.width || ih > area.height) return false;

		int[] img = image.getRGB(0, 0, iw, ih, null, 0, iw);
		// One capture per call; every offset is compared against this snapshot, not against live
		// pixels.
		BufferedImage capture = robot.createScreenCapture(area);
		int[] scr = capture.getRGB(0, 0, area.width, area.height, null, 0, area.width);

		for (int oy = 0; oy <= area.height - ih; oy++)
		{
			for (int ox = 0; ox <= area.width - minWidth; ox++)
			{
				// The number of template columns that still fit to the right of ox. This is the
				// full width unless adjustment let it overhang.
				int columns = Math.min(iw, area.width - ox);
				if (matchAt(img, iw, columns, ih, scr, ox, oy))
				{
					// The center uses the compared columns, not the full template width, and is in
					// screen coordinates.
					matchCenter = new Point(area.x + ox + columns / 2, area.y + oy + ih / 2);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Vergleicht die ersten columns Spalten des Bildes mit dem Bildschirm an (ox, oy). Ein
	 * durchsichtiges Pixel (Text ohne Schrift) darf nicht die Schriftfarbe haben.
	 */
	private boolean matchAt(int[] img, int iw, int columns, int ih, int[] scr, int ox, int oy)
	{
		for (int iy = 0; iy < ih; iy++)
		{
			for (int ix = 0; ix < columns; ix++)
			{
				int p = img[iy * iw + ix];
				int s = scr[(oy + iy) * area.width + ox + ix];
				// The alpha is taken from the top byte; zero marks a pixel where the text has no
				// ink.
				if ((p >>> 24) == 0)
				{
					if (PixelColorChecker.match(fontColor, new Color(s))) return false;
				}
				else if (!PixelColorChecker.match(new Color(p), new Color(s))) return false;
			}
		}
		return true;
	}

	/**
	 * Bildschirmpunkt der Mitte des letzten Fundes, oder null.
	 */
	public Point getMatchCenter()
	{
		return matchCenter;
	}

	/**
	 * Prüft alle delay ms, bis das Bild gefunden ist oder timeout ms vergangen sind (mindestens
	 * einmal).
	 */
	public static boolean waitUntilImageMatch(ImageChecker imageChecker, int timeout, int delay)
	{
		// The deadline is fixed before the first check, so the time each match() takes counts
		// against the timeout.
		long endTime = System.currentTimeMillis() + timeout;
		while (true)
		{
			if (imageChecker.match()) return true;
			// Stops when a further sleep would pass the deadline. With a timeout of 1000 and a
			// delay of 300, checks run at about 0, 300, 600 and 900 ms, and then false is
			// returned.
			if (System.currentTimeMillis() + delay > endTime) return false;
			try
			{
				Thread.sleep(delay);
			}
			catch (InterruptedException e)
			{
				// The interrupt flag is restored so the calling thread can still see it, and the
				// wait ends with false.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}
}
