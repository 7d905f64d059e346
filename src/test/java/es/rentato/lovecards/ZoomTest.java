/*
 * Tests how Zoom sizes the image it draws, using a ColorDrawable whose bounds show where Zoom put
 * it. draw() lays Zoom out at 300x200 and draws it, and press() sends key-down events straight to
 * onKeyDown. The image starts as a 400x400 square centred on (150,100), that is -50..350 by
 * -100..300. Each DPAD_UP adds 10 on every side and each DPAD_DOWN takes 10 away.
 */
package es.rentato.lovecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ZoomTest {

	/**
	 * JUnit builds a new test instance for each test, so every test starts with a fresh Zoom and
	 * drawable.
	 */
	private final ColorDrawable image = new ColorDrawable(Color.RED);
	private final Zoom zoom = new Zoom(RuntimeEnvironment.getApplication());

	/** Lays the view out at 300x200 and draws it: the image's bounds are the square it was drawn in. */
	private Rect draw() {
		zoom.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		zoom.layout(0, 0, 300, 200);
		zoom.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
		return image.getBounds();
	}

	private void press(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			zoom.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
	}

	@Test
	public void dpadZoomsTheImageSquareAroundTheCentre() {
		zoom.setImageDrawable(image);
		assertEquals(new Rect(-50, -100, 350, 300), draw());
		press(KeyEvent.KEYCODE_DPAD_UP, 1);
		assertEquals(new Rect(-60, -110, 360, 310), draw());
		press(KeyEvent.KEYCODE_DPAD_DOWN, 2);
		// One up and two downs leave the square 10 smaller on each side than at the start:
		// -40..340 by -90..290.
		assertEquals(new Rect(-40, -90, 340, 290), draw());
	}

	@Test
	public void squareNeverShrinksBelowTen() {
		zoom.setImageDrawable(image);
		press(KeyEvent.KEYCODE_DPAD_DOWN, 30);
		// Thirty downs would take the half-size from 200 below zero; it stops at 10, leaving a
		// 20x20 square around (150,100).
		assertEquals(new Rect(140, 90, 160, 110), draw());
	}

	@Test
	public void otherKeysGoOnToTheSystem() {
		zoom.setImageDrawable(image);
		// Back is not handled: onKeyDown returns false and the zoom stays at its starting size.
		assertFalse(zoom.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(new Rect(-50, -100, 350, 300), draw());
	}
}
