/*
 * Robolectric tests of the Foto card screen on an 800x480 landscape screen with native graphics,
 * so the card bitmap holds real pixels. open() builds the Intent that the main screen's OK button
 * sends and takes Foto to resumed; card() pulls the drawn bitmap out of ivFoto, and pixels() and
 * restOfLineStart() measure it. lines() reads the private lista field by reflection to check how
 * the text is split. Analytics hits are checked in the log that the shared stub tracker writes on
 * dispatch(), so flushHits() must run before each test.
 */
package es.rentato.lovecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FotoTest {

	@Before
	public void flushHits() {
		// Dispatch first, then clear: dispatch() writes hits queued by earlier tests to the log,
		// and clearing afterwards drops them. Clearing first would let those stale hits show up in
		// this test's log later.
		GoogleAnalyticsTracker.getInstance().dispatch();
		ShadowLog.clear();
	}

	/** Foto as the OK button opens it; a null text leaves the extra out. */
	private static ActivityController<Foto> open(int idfoto, String texto) {
		Intent marco = new Intent(RuntimeEnvironment.getApplication(), Foto.class);
		marco.putExtra("idfoto", idfoto);
		if (texto != null) {
			marco.putExtra("texto", texto);
		}
		// setup() runs create, start and resume, so the card is already drawn when the controller
		// is returned.
		return Robolectric.buildActivity(Foto.class, marco).setup();
	}

	private static Bitmap card(Foto foto) {
		ImageView ivFoto = (ImageView) foto.findViewById(R.id.ivFoto);
		// Assumes Foto sets a BitmapDrawable on ivFoto; any other drawable throws
		// ClassCastException here.
		return ((BitmapDrawable) ivFoto.getDrawable()).getBitmap();
	}

	@SuppressWarnings("unchecked")
	private static List<String> lines(String texto) throws Exception {
		Field lista = Foto.class.getDeclaredField("lista");
		lista.setAccessible(true);
		// Each call opens a new Foto with card 1 and reads lista after setup, so it sees whatever
		// Foto stored there by the time it was resumed.
		return (List<String>) lista.get(open(1, texto).get());
	}

	/** Counts the pixels of one colour, near enough for anti-aliasing. */
	private static int pixels(Bitmap bitmap, int colour) {
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int p = bitmap.getPixel(x, y);
				// Each channel may be off by up to 39, so an anti-aliased (220,30,30) still counts
				// as Color.RED: the differences are 35, 30 and 30.
				if (Math.abs(Color.red(p) - Color.red(colour)) < 40
						&& Math.abs(Color.green(p) - Color.green(colour)) < 40
						&& Math.abs(Color.blue(p) - Color.blue(colour)) < 40) {
					count++;
				}
			}
		}
		return count;
	}

	/** The left edge of the line after the big initial: the first dark pixel on the card. */
	private static int restOfLineStart(Foto foto) {
		Bitmap bitmap = card(foto);
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// Scanning column by column gives the leftmost column that holds any pixel with
				// red below 60. A card with no such pixel gives -1.
				if (Color.red(bitmap.getPixel(x, y)) < 60) {
					return x;
				}
			}
		}
		return -1;
	}

	@Test
	public void cardScreenDrawsTheTextOnTheCard() {
		Foto foto = open(1, "te quiero mucho").get();
		Bitmap bitmap = card(foto);
		// The card is 641x404 on this screen qualifier.
		assertEquals(641, bitmap.getWidth());
		assertEquals(404, bitmap.getHeight());
		int background = bitmap.getPixel(5, 5);
		assertTrue(pixels(bitmap, Color.RED) > 100);
		assertTrue(pixels(bitmap, Color.BLACK) > 100);
		// The bottom-right corner must match the top-left sample, so the text must stay clear of
		// that corner.
		assertEquals(background, bitmap.getPixel(630, 395));

		assertTrue(ShadowLog.getLogsForTag("AdView").get(0).msg.startsWith("ad requested"));
		// The hits are only queued until dispatch() writes them to the log under the account id.
		Foto.tracker.dispatch();
		assertTrue(ValeporActivityTest.log("GoogleAnalyticsTracker")
				.contains("UA-00000000-0: page view /actividad_foto"));
	}

	@Test
	public void noTextLeavesTheCardBare() {
		Bitmap bitmap = card(open(2, null).get());
		// Every one of the 258,964 pixels must match the corner colour within the tolerance, so
		// not one stroke is drawn.
		assertEquals(641 * 404, pixels(bitmap, bitmap.getPixel(0, 0)));
	}

	@Test
	public void textIsSplitIntoLines() throws Exception {
		// The text is trimmed, runs of blanks and newlines become single spaces, it is lowercased
		// with the first letter capitalised, and every word keeps a trailing space. A word too
		// long to share a line still gets a line of its own.
		assertEquals(Arrays.asList("Te quiero mucho ", "corazón mío para ", "cariño x "),
				lines("  TE QUIERO\nmucho   corazón mío para cariño x"));
		assertEquals(Arrays.asList("Mi ", "anticonstitucionalmente ", "tuyo "),
				lines("mi anticonstitucionalmente tuyo"));
		// Blank or missing text gives one empty line, not an empty list.
		assertEquals(Arrays.asList(""), lines("   "));
		assertEquals(Arrays.asList(""), lines(null));
	}

	@Test
	public void ñInitialLeavesTheSameRoomAsN() {
		// Equal start columns for the rest of the line mean the Ñ initial takes the same width as
		// an N.
		assertEquals(restOfLineStart(open(1, "noche").get()), restOfLineStart(open(1, "ñoche").get()));
	}

	@Test
	public void backClosesTheCardScreen() {
		Foto foto = open(1, "hola").get();
		foto.findViewById(R.id.btnVolver).performClick();
		assertTrue(foto.isFinishing());
	}

	@Test
	public void sendSavesTheJpegAndOffersToShareIt() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// Creating DCIM lets the save succeed; the test below checks the failing case.
		dcim.mkdirs();
		Foto foto = open(3, "hola").get();
		foto.findViewById(R.id.btnEnviar).performClick();

		byte[] head = new byte[2];
		try (FileInputStream jpeg = new FileInputStream(new File(dcim, "card.jpg"))) {
			assertEquals(2, jpeg.read(head));
		}
		// FF D8 is the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, head[0]);
		assertEquals((byte) 0xD8, head[1]);

		Intent chooser = shadowOf(foto).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent, which carries the saved file as its stream.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(Uri.fromFile(new File(dcim, "card.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Card sent with Love Cards App on Android", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Sent with Love Cards App"));

		Foto.tracker.dispatch();
		// Card 3 shows up twice in the event, as the label and as the value.
		assertTrue(ValeporActivityTest.log("GoogleAnalyticsTracker")
				.contains("UA-00000000-0: event LOVECARDS ENVIADO 3 3"));
	}

	@Test
	public void sendWithoutDcimSaysTheFileCouldNotBeSaved() {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// Precondition: this test needs DCIM to be absent, although the previous test creates it.
		assertFalse(dcim.exists());
		Foto foto = open(1, "hola").get();
		foto.findViewById(R.id.btnEnviar).performClick();
		assertEquals("Error saved picture", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingDispatchesHitsStopsTheSessionAndFreesTheCard() {
		ActivityController<Foto> controller = open(1, "hola");
		Bitmap bitmap = card(controller.get());
		// Leaving must recycle the card bitmap and dispatch the page view before the session is
		// stopped, with no explicit dispatch() in this test.
		controller.pause().stop().destroy();
		assertTrue(bitmap.isRecycled());
		List<String> hits = ValeporActivityTest.log("GoogleAnalyticsTracker");
		int pageView = hits.indexOf("UA-00000000-0: page view /actividad_foto");
		assertTrue(pageView >= 0);
		assertTrue(hits.indexOf("session stopped for UA-00000000-0") > pageView);
	}
}
