/*
 * Robolectric tests of the main screen: a ViewPager of 49 cards, the "n/49" label, the PRO lock
 * from card 18, and the OK button that opens Foto with the card and text. openMainScreen() flushes
 * the shared stub tracker, clears the log, builds a fresh activity and keeps its views for each
 * test. log() is also used by FotoTest to read the hits the tracker writes, here under account
 * UA-XXXXXXXX-X.
 */
package es.rentato.lovecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ValeporActivityTest {

	/**
	 * Kept so that tests can drive the lifecycle: pause, resume, stop and destroy.
	 */
	private ActivityController<ValeporActivity> controller;
	private ValeporActivity activity;
	private ViewPager pager;
	private TextView label;
	private ImageView pro;

	@Before
	public void openMainScreen() {
		// The tracker is shared across tests: hits left by another test are flushed first.
		GoogleAnalyticsTracker.getInstance().dispatch();
		ShadowLog.clear();
		controller = Robolectric.buildActivity(ValeporActivity.class).setup();
		activity = controller.get();
		pager = (ViewPager) activity.findViewById(R.id.imagenCentral);
		label = (TextView) activity.findViewById(R.id.paginacion);
		pro = (ImageView) activity.findViewById(R.id.version);
	}

	/**
	 * Returns the messages of one tag in the order they were logged. Because the log is cleared
	 * before each test, it only holds this test's entries.
	 */
	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private void showCard(int card) {
		// The pager counts from 0 and cards from 1, so card 18 is item 17. Passing false skips the
		// scroll animation, so the label is already updated when the next line runs.
		pager.setCurrentItem(card - 1, false);
	}

	private Intent pressOk(String text) {
		EditText box = (EditText) activity.findViewById(R.id.texto);
		box.setText(text);
		activity.findViewById(R.id.boton1).performClick();
		// Consumes the next started intent. It is null when nothing was started, which
		// okIsLockedFromCard18 relies on.
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void mainScreenOpensAtCardOne() {
		assertEquals(49, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		ImageView page = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
		int imagen1 = activity.getResources().getIdentifier("imagen1", "drawable", "es.rentato.lovecards");
		// Ties the page's drawable to the imagen1 resource, looked up by name in the app package.
		assertEquals(imagen1, shadowOf(page.getDrawable()).getCreatedFromResId());
		assertEquals("1/49", label.getText().toString());
		assertEquals(Color.BLACK, label.getCurrentTextColor());
		assertEquals(View.GONE, pro.getVisibility());
		assertTrue(log("AdView").get(0).startsWith("ad requested"));
		EditText box = (EditText) activity.findViewById(R.id.texto);
		assertEquals("fonts/nuptial-script.ttf",
				shadowOf(box.getTypeface()).getFontDescription().getFamilyName());

		ValeporActivity.tracker.dispatch();
		List<String> hits = log("GoogleAnalyticsTracker");
		assertTrue(hits.contains("session started for UA-XXXXXXXX-X"));
		assertTrue(hits.contains("UA-XXXXXXXX-X: page view /actividad_inicial"));
		assertTrue(hits.contains("UA-XXXXXXXX-X: event LOVECARDS INICIO INICIO 1"));

		box.setText("te quiero");
		box.setSelection(0);
		// A pause and resume must move the cursor to the end of the text: 9 is the length of "te
		// quiero".
		controller.pause().resume();
		assertEquals(9, box.getSelectionStart());
		assertEquals(9, box.getSelectionEnd());
	}

	@Test
	public void pagingShowsNumberInCardColourAndLocksFromCard18() {
		// From card 18 on, the label turns white and the PRO image shows; card 17 is the last
		// black, unlocked one.
		showCard(18);
		assertEquals("18/49", label.getText().toString());
		assertEquals(Color.WHITE, label.getCurrentTextColor());
		assertEquals(View.VISIBLE, pro.getVisibility());

		showCard(17);
		assertEquals("17/49", label.getText().toString());
		assertEquals(Color.BLACK, label.getCurrentTextColor());
		assertEquals(View.GONE, pro.getVisibility());

		showCard(49);
		assertEquals("49/49", label.getText().toString());
		assertEquals(Color.WHITE, label.getCurrentTextColor());
		assertEquals(View.VISIBLE, pro.getVisibility());
	}

	@Test
	public void proImageOpensTheProStorePage() {
		showCard(18);
		pro.performClick();
		Intent browse = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertTrue(browse.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=es.rentato.lovecardspro"),
				browse.getData());
	}

	@Test
	public void okOpensFotoWithCardAndText() {
		Intent marco = pressOk("Te quiero");
		assertEquals(Foto.class.getName(), marco.getComponent().getClassName());
		assertEquals(1, marco.getIntExtra("idfoto", 0));
		assertEquals("Te quiero", marco.getStringExtra("texto"));
	}

	@Test
	public void okIsLockedFromCard18() {
		showCard(17);
		assertEquals(17, pressOk("hola").getIntExtra("idfoto", 0));

		showCard(18);
		// No activity is started for a locked card; a toast is shown instead.
		assertNull(pressOk("hola"));
		assertEquals("Only version PRO", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingDispatchesHitsThenStopsTheSession() {
		// No dispatch() here: leaving the screen must dispatch the queued hits itself, before it
		// stops the session.
		controller.pause().stop().destroy();
		List<String> hits = log("GoogleAnalyticsTracker");
		int pageView = hits.indexOf("UA-XXXXXXXX-X: page view /actividad_inicial");
		assertTrue(pageView >= 0);
		assertTrue(hits.indexOf("session stopped for UA-XXXXXXXX-X") > pageView);
	}
}
