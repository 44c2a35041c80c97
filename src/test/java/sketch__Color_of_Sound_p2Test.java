/*
 * Runs the real sketch in its own window and tests it from outside by posting key presses and
 * reading back drawn pixels. A draw hook registered on the sketch copies every finished frame into
 * shown, and the pixel helpers read that copy. Each press waits 60 frames so the new mode has been
 * drawn before anything is checked. Test 1 carries the only @Order, so it runs before the
 * unordered tests and sees the sketch before any key press.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import org.junit.jupiter.api.*;
import processing.core.PApplet;
import processing.event.KeyEvent;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class sketch__Color_of_Sound_p2Test {

	static sketch__Color_of_Sound_p2 sketch = new sketch__Color_of_Sound_p2();
	/**
	 * The sketch's animation thread writes this and the test thread reads it; volatile makes each
	 * new copy visible to the tests.
	 */
	static volatile int[] shown;

	//keeps a copy of each frame as it was drawn
	public static class Screen {
		public void draw() {
			sketch.loadPixels();
			// The copy keeps this frame's pixels fixed while later frames overwrite the sketch's
			// own buffer.
			shown = sketch.pixels.clone();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		sketch.registerMethod("draw", new Screen());
		PApplet.runSketch(new String[] { "sketch__Color_of_Sound_p2" }, sketch);
		frames(60);
	}

	static void frames(int n) throws Exception {
		int end = sketch.frameCount + n;
		// Polls every 100 ms and gives up after 300 tries, about 30 seconds.
		for (int t = 0; t < 300 && sketch.frameCount < end; t++) Thread.sleep(100);
		assertTrue(sketch.frameCount >= end, "sketch stopped drawing");
	}

	static void press(char k) throws Exception {
		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, k, k, false));
		frames(60);
	}

	static int pixel(int x, int y) {
		// The mask drops the alpha byte, so an unlit pixel reads 0 whatever its opacity.
		return shown[y * sketch.width + x] & 0xFFFFFF;
	}

	//lit pixels outside the HUD text at the top right
	static int lit() {
		int n = 0;
		for (int y = 0; y < sketch.height; y++)
			for (int x = 0; x < sketch.width; x++)
				if (pixel(x, y) != 0 && (x < sketch.width - 120 || y > 130)) n++;
		return n;
	}

	//height of the bar whose column is x
	static int bar(int x) {
		int y = sketch.height - 1;
		while (y > 0 && pixel(x, y - 1) != 0) y--;
		return sketch.height - y;
	}

	static float hue(int rgb) {
		return Color.RGBtoHSB(rgb >> 16, rgb >> 8 & 255, rgb & 255, null)[0] * 360;
	}

	@Test
	@Order(1)
	void startsListeningWithOnlyTheHud() {
		assertEquals("", sketch.mode);
		assertTrue(sketch.soundLevel > 0);
		assertEquals(0, lit());
	}

	@Test
	void spectrumPeaksAtTheLoudestBandInItsHue() throws Exception {
		press('s');
		assertEquals("Spectrum", sketch.mode);
		// x = 63, seven pixels into the fifth 14-pixel-wide slot.
		int band4 = 4 * 14 + 7;
		assertTrue(bar(band4) > bar(12 * 14 + 7));
		assertEquals(308.6, hue(pixel(band4, sketch.height - 1)), 1);
	}

	static void drawsInTheLoudestBandsHue(char k, String mode) throws Exception {
		press(k);
		assertEquals(mode, sketch.mode);
		assertTrue(lit() > 0);
		assertEquals(308.6, sketch.hue, 1);
	}

	@Test
	void bubblesTakeTheLoudestBandsHue() throws Exception {
		drawsInTheLoudestBandsHue('b', "Bubbles");
	}

	@Test
	void cubesTakeTheLoudestBandsHue() throws Exception {
		drawsInTheLoudestBandsHue('c', "Cubes");
	}

	@Test
	void otherKeysKeepTheModeAndCapitalsSwitch() throws Exception {
		press('b');
		press('x');
		assertEquals("Bubbles", sketch.mode);
		press('S');
		assertEquals("Spectrum", sketch.mode);
	}
}
