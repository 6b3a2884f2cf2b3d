/*
 * Checks that match lets each RGB channel differ by at most colorVariation, inclusive: with 8, a
 * difference of 8 matches and 9 does not. The shared static is restored afterwards so other tests
 * see its old value.
 */
package SolveNor;

import static SolveNor.PixelColorChecker.match;
import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class PixelColorCheckerTest {
    @Test
    public void variationIsTheLargestAllowedDifferencePerChannel() {
        int old = PixelColorChecker.colorVariation;
        try {
            PixelColorChecker.colorVariation = 8;
            Color c = new Color(100, 100, 100);
            assertTrue(match(c, new Color(108, 92, 108)));
            assertFalse(match(c, new Color(109, 100, 100)));
            PixelColorChecker.colorVariation = 0;
            assertTrue(match(c, new Color(100, 100, 100)));
        } finally {
            PixelColorChecker.colorVariation = old;
        }
    }
}
