/*
 * Compares a set of screen points with expected colors, which lets callers detect which game
 * screen is showing. Points and colors are added in pairs. match() reads each pixel through the
 * Robot and allows the static colorVariation per channel, so one setting applies to every checker.
 */
package SolveNor;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.util.ArrayList;
import java.util.List;

/**
 * Prüft, ob eine Menge von Bildschirmpunkten die erwarteten Farben hat.
 */
public class PixelColorChecker
{
	// größte erlaubte Abweichung je Farbkanal, wird aus der Konfiguration gesetzt
	public static int colorVariation = 0;

	private Robot robot;
	/**
	 * colors and points are parallel lists: index i of one belongs to index i of the other, which
	 * add keeps in step.
	 */
	private List<Color> colors = new ArrayList<Color>();
	private List<Point> points = new ArrayList<Point>();

	public PixelColorChecker(Robot robot, int r, int g, int b, int x, int y)
	{
		this.robot = robot;
		add(r, g, b, x, y);
	}

	public void add(int r, int g, int b, int x, int y)
	{
		colors.add(new Color(r, g, b));
		points.add(new Point(x, y));
	}

	/**
	 * true, wenn jeder Punkt seine Farbe hat.
	 */
	public boolean match()
	{
		return match(0, 0);
	}

	/**
	 * true, wenn jeder um (dx, dy) verschobene Punkt seine Farbe hat.
	 */
	public boolean match(int dx, int dy)
	{
		for (int i = 0; i < points.size(); i++)
		{
			Point p = points.get(i);
			// Stops at the first pixel that differs, so later points aren't read.
			if (!match(robot.getPixelColor(p.x + dx, p.y + dy), colors.get(i))) return false;
		}
		return true;
	}

	public static boolean match(Color c1, Color c2)
	{
		// Each channel is compared on its own. With colorVariation 3, (189, 215, 57) matches (191,
		// 213, 57), but not (193, 215, 57); with 0, only exact colors match.
		return Math.abs(c1.getRed() - c2.getRed()) <= colorVariation
				&& Math.abs(c1.getGreen() - c2.getGreen()) <= colorVariation
				&& Math.abs(c1.getBlue() - c2.getBlue()) <= colorVariation;
	}
}
