/*
 * Loads the version 4 test trace twice: once directly into a TraceEventDataV4 before each test, as
 * the reference, and once through IWIViewer via show, which puts the file v4.tr first in the page
 * parameters. Tests then find Graphers, visualizations and controls by type and turn times and
 * values into pixels with at. They replay drags, wheel, key and item events on the event thread,
 * then check the page call arguments and the graph windows against the reference record's delta-V.
 * Hosts are kept in a list and closed after each test.
 */
package com.ixmedex.viewer;

import static com.ixmedex.TestHost.*;
import static org.junit.Assert.*;

import com.ixmedex.TestHost;
import com.ixmedex.io.ChannelName;
import com.ixmedex.io.TestFiles;
import com.ixmedex.io.TraceEventDataReaderV4;
import com.ixmedex.io.TraceEventDataV4;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** IWIViewer on a version 4 trace, which it hands to TraceViewerV4. */
public class TraceViewerV4Test {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The format of the delta-V drawn on a visualization. */
	private static final DecimalFormat TEXT_FORMAT = new DecimalFormat("0.0##");

	private final List<TestHost> hosts = new ArrayList<>();
	/**
	 * Reference data read straight from the file, used for expected delta-V values.
	 */
	private TraceEventDataV4 record;

	@Before
	public void writeTrace() throws Exception {
		File trace = TestFiles.write(folder.getRoot(), "v4.tr", TestFiles.traceV4());
		record = new TraceEventDataV4();
		TraceEventDataReaderV4.load(trace, record);
	}

	@After
	public void closeWindows() throws Exception {
		for (TestHost host : hosts) {
			host.close();
		}
	}

	private IWIViewer show(String... params) throws Exception {
		// Any file pair passed in, as in aFlatTracePaintsItsGraphers, comes after this default
		// pair.
		List<String> all = new ArrayList<>(List.of("file", "v4.tr"));
		all.addAll(List.of(params));
		TestHost host = new TestHost(folder.getRoot(), all.toArray(new String[0]));
		hosts.add(host);
		return host.show(new IWIViewer(), 1000, 800);
	}

	/** The pixel of a time and value in the grapher's current view. */
	private static Point at(Grapher grapher, double time, double value) {
		// Maps linearly inside the margins, with time measured from the view's start and value
		// measured down from its max, truncating. For example, in a 1000-wide plot of a 0.9 s view
		// starting at -0.1 s, time 0.35 lands 500 pixels right of the left margin.
		DataWindow view = grapher.getViewableWindow();
		int width = grapher.getWidth() - grapher.getLeftMargin() - grapher.getRightMargin();
		int height = grapher.getHeight() - grapher.getTopMargin() - grapher.getBottomMargin();
		return new Point(grapher.getLeftMargin() + (int) ((time - view.getStartTime()) / view.getTimePeriod() * width),
				grapher.getTopMargin() + (int) ((view.getMaxValue() - value) / view.getValueRange() * height));
	}

	/**
	 * Sends no MOVED event; the press starts the drag directly on the target.
	 */
	private static List<String> drag(Component target, Point from, Point to) throws Exception {
		return pageCalls(() -> {
			mouse(target, MouseEvent.MOUSE_PRESSED, from.x, from.y);
			mouse(target, MouseEvent.MOUSE_DRAGGED, to.x, to.y);
			mouse(target, MouseEvent.MOUSE_RELEASED, to.x, to.y);
		});
	}

	/**
	 * Collects each RotatedLabel's text, in the order find returns them.
	 */
	private static List<String> texts(Component root) {
		List<String> texts = new ArrayList<>();
		for (RotatedLabel label : find(root, RotatedLabel.class)) {
			texts.add(label.getText());
		}
		return texts;
	}

	private static String format(double value) {
		return new DecimalFormat("0.000").format(value);
	}

	// J10, J11
	@Test
	public void aVersion4TraceShowsItsGraphersAndASelectionReachesThePage() throws Exception {
		IWIViewer viewer = show();

		String header = texts(viewer).get(0);
		assertTrue(header, header.startsWith("Event Date: "));
		// 972 is 32 + 40 + 900, the counts at the three sample rates.
		assertTrue(header, header.contains("# Sample Points: 972 (32@8Hz, 40@512Hz, 900@1800Hz)"));
		assertTrue(header, header.contains("Time (s): -4.000 to 0.500 (total 4.500)"));
		List<String> legend = List.of("Key: ", "DMM X", "DMM Y", "DMM Z", "Crash X", "Crash Y", "Crash Z");
		// Labels 1 to 7 are the key followed by the six channel names.
		assertEquals(legend, texts(viewer).subList(1, 8));
		assertEquals(List.of("Linear Acceleration", "Linear Velocity", "Visualization"), IWIViewerTest.tabs(viewer));
		List<VisualizationV4> views = find(viewer, VisualizationV4.class);
		assertEquals(2, views.size());

		Grapher acceleration = find(viewer, Grapher.class).get(0);
		// Because at truncates, the expected values below read the selection from the grapher
		// rather than from the requested times.
		List<String> calls = drag(acceleration, at(acceleration, 0.0, 5), at(acceleration, 0.3, -5));

		DataWindow selection = acceleration.getSelectionWindow();
		double deltaVX = record.calculateDeltaV(ChannelName.CRASH_X, selection.getStartTime(), selection.getEndTime());
		double deltaVY = record.calculateDeltaV(ChannelName.CRASH_Y, selection.getStartTime(), selection.getEndTime());
		assertEquals(9.8, deltaVX, 1e-3);
		assertEquals(1, calls.size());
		String[] args = args(calls.get(0));
		// The version 4 page call carries 18 arguments, indices 0 to 17, the same layout
		// IWIViewerTest reads.
		assertEquals(18, args.length);
		assertEquals(format(selection.getStartTime()), args[0]);
		assertEquals(format(deltaVX), args[2]);
		assertEquals(format(deltaVY), args[3]);
		assertEquals(format(Math.hypot(deltaVX, deltaVY)), args[5]);
		assertEquals("10.000", args[8]);
		// Each visualization receives the same delta-V that the page received.
		assertEquals(deltaVX, views.get(0).getXCrashDeltaV(), 1e-9);
		assertEquals(deltaVY, views.get(1).getYCrashDeltaV(), 1e-9);
		assertTrue(drawnText(views.get(0)).get(0).startsWith(TEXT_FORMAT.format(Math.hypot(deltaVX, deltaVY)) + " m/s at "));
	}

	// the calculation span is shown beside the controls
	@Test
	public void theCalculationTimeSpanIsShownAndFollowsTheSelection() throws Exception {
		IWIViewer viewer = show();
		Label label = null;
		for (Label each : find(viewer, Label.class)) {
			if (each.getText().equals("Calculations Time Span (s)")) {
				label = each;
			}
		}
		assertNotNull(label);
		// isShowing holds only if the label and all its parents are visible on screen.
		assertTrue(label.isShowing());

		Grapher acceleration = find(viewer, Grapher.class).get(0);
		drag(acceleration, at(acceleration, 0.05, 5), at(acceleration, 0.25, -5));

		DataWindow selection = acceleration.getSelectionWindow();
		List<String> fields = new ArrayList<>();
		// The text fields that share the label's parent hold start, end and length, in that order,
		// formatted by Grapher.formatTime.
		for (TextField field : find(label.getParent(), TextField.class)) {
			fields.add(field.getText());
		}
		assertEquals(List.of(Grapher.formatTime(selection.getStartTime()), Grapher.formatTime(selection.getEndTime()),
				Grapher.formatTime(selection.getTimePeriod())), fields);
	}

	// the velocity curve is in m/s, as the page's delta-V is
	@Test
	public void theVelocityCurveRisesByThePageDeltaV() throws Exception {
		IWIViewer viewer = show();
		List<Grapher> graphers = find(viewer, Grapher.class);
		// A selection from -0.05 s to 0.4 s gives the page delta-V that the velocity curve is
		// expected to reach.
		List<String> calls = drag(graphers.get(0), at(graphers.get(0), -0.05, 5), at(graphers.get(0), 0.4, -5));
		double pageDeltaVX = Double.parseDouble(args(calls.get(0))[2]);

		for (ChannelView curve : graphers.get(1)) {
			if (curve.getLabel().equals("Crash X @1800Hz")) {
				// The curve starts at 0 and peaks within 0.06 of the page's X delta-V, so both are
				// in m/s.
				assertEquals(0.0, curve.getMin(), 1e-3);
				assertEquals(pageDeltaVX, curve.getMax(), 0.06);
				return;
			}
		}
		fail("no Crash X velocity");
	}

	// J12
	@Test
	public void zoomPanWheelAndKeysMoveTheView() throws Exception {
		IWIViewer viewer = show();
		Grapher acceleration = find(viewer, Grapher.class).get(0);
		Grapher velocity = find(viewer, Grapher.class).get(1);
		Button zoom = null;
		Button reset = null;
		for (Button button : find(viewer, Button.class)) {
			if (button.getLabel().equals("Selection Zoom")) {
				zoom = button;
			} else if (button.getLabel().equals("Reset Zoom")) {
				reset = button;
			}
		}
		// Selection Zoom stays disabled until a selection exists.
		assertFalse(zoom.isEnabled());
		drag(acceleration, at(acceleration, 0.1, 5), at(acceleration, 0.2, -5));
		assertTrue(zoom.isEnabled());
		DataWindow selection = acceleration.getSelectionWindow();
		Button zoomButton = zoom;
		// Dispatching an ActionEvent on the event thread runs the button's listeners as a click
		// would.
		onEventThread(() -> zoomButton.dispatchEvent(new ActionEvent(zoomButton, ActionEvent.ACTION_PERFORMED, "")));
		// The zoom applies to both graphers: velocity's start and acceleration's end both match
		// the selection.
		assertEquals(selection.getStartTime(), velocity.getViewableWindow().getStartTime(), 1e-9);
		assertEquals(selection.getEndTime(), acceleration.getViewableWindow().getEndTime(), 1e-9);
		assertTrue(reset.isEnabled());
		Button resetButton = reset;
		onEventThread(() -> resetButton.dispatchEvent(new ActionEvent(resetButton, ActionEvent.ACTION_PERFORMED, "")));
		// Reset returns both graphers to the full window, -0.1 s to 0.8 s.
		assertEquals(-0.1, acceleration.getViewableWindow().getStartTime(), 1e-9);
		assertEquals(0.8, velocity.getViewableWindow().getEndTime(), 1e-9);

		Choice dragAction = find(viewer, Choice.class).get(0);
		onEventThread(() -> {
			dragAction.select("Pan");
			dragAction.dispatchEvent(new ItemEvent(dragAction, ItemEvent.ITEM_STATE_CHANGED, "Pan", ItemEvent.SELECTED));
		});
		// Choosing Pan sets the drag type to TRANSLATE.
		assertEquals(Grapher.DragType.TRANSLATE, acceleration.getDragType());
		Point from = at(acceleration, 0.3, 0);
		drag(acceleration, from, new Point(from.x + 100, from.y));
		// Dragging 100 pixels to the right brings earlier times into view, and the velocity
		// grapher follows.
		assertTrue(acceleration.getViewableWindow().getStartTime() < -0.1);
		assertEquals(acceleration.getViewableWindow().getStartTime(), velocity.getViewableWindow().getStartTime(), 1e-9);

		double period = acceleration.getViewableWindow().getTimePeriod();
		Point middle = at(acceleration, 0.3, 0);
		onEventThread(() -> acceleration.dispatchEvent(new MouseWheelEvent(acceleration, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), 0, middle.x, middle.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		assertEquals(period / 1.2, acceleration.getViewableWindow().getTimePeriod(), 1e-6);
		// '<' zooms out by the same factor and '>' zooms back in.
		type(acceleration, '<');
		assertEquals(period, acceleration.getViewableWindow().getTimePeriod(), 1e-6);
		type(acceleration, '>');
		assertEquals(period / 1.2, acceleration.getViewableWindow().getTimePeriod(), 1e-6);
		// 'c' and 't' switch the drag type between crop-and-zoom and translate.
		type(acceleration, 'c');
		assertEquals(Grapher.DragType.CROPANDZOOM, acceleration.getDragType());
		type(acceleration, 't');
		assertEquals(Grapher.DragType.TRANSLATE, acceleration.getDragType());
		type(acceleration, 'R');
		String front = acceleration.iterator().next().getLabel();
		// After 'R', a tab changes which curve the iterator returns first.
		type(acceleration, '\t');
		assertNotEquals(front, acceleration.iterator().next().getLabel());

		// Checking the sample-starts box turns it on for both graphers.
		Checkbox sampleStarts = find(viewer, Checkbox.class).get(0);
		assertFalse(velocity.isShowSampleStarts());
		onEventThread(() -> sampleStarts.dispatchEvent(new ItemEvent(sampleStarts, ItemEvent.ITEM_STATE_CHANGED,
				sampleStarts.getLabel(), ItemEvent.SELECTED)));
		assertTrue(acceleration.isShowSampleStarts());
		assertTrue(velocity.isShowSampleStarts());
	}

	// value labels in a locale that writes a decimal comma
	@Test
	public void theGraphersPaintInALocaleWithADecimalComma() throws Exception {
		Locale saved = Locale.getDefault();
		// Germany writes 0,5 for 0.5. The test passes if painting completes without an exception,
		// and the finally block restores the locale for the other tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			IWIViewer viewer = show();
			for (Grapher grapher : find(viewer, Grapher.class)) {
				onEventThread(() -> paint(grapher));
			}
		} finally {
			Locale.setDefault(saved);
		}
	}

	// a trace whose channels are all flat gives the graphers no value range to step
	@Test(timeout = 20000)
	public void aFlatTracePaintsItsGraphers() throws Exception {
		// All samples are zero; the timeout fails the test if painting never finishes on a zero
		// value range.
		TestFiles.write(folder.getRoot(), "flat.tr", TestFiles.traceV4(32, 0, 40, 0, new int[900][3]));
		IWIViewer viewer = show("file", "flat.tr");
		List<Grapher> graphers = find(viewer, Grapher.class);
		assertEquals(0.0, graphers.get(0).getViewableWindow().getValueRange(), 0);
		for (Grapher grapher : graphers) {
			paint(grapher);
		}
	}

	/**
	 * KEY_TYPED events must carry VK_UNDEFINED in AWT, so only the character identifies the key.
	 */
	private static void type(Component target, char c) throws Exception {
		onEventThread(() -> target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
				KeyEvent.VK_UNDEFINED, c)));
	}

	// J13
	@Test
	public void pageParametersShapeTheVersion4View() throws Exception {
		IWIViewer velocityOnly = show("chart_type", "linear_velocity", "certified", "true");
		List<Grapher> graphers = find(velocityOnly, Grapher.class);
		assertEquals(1, graphers.size());
		assertTrue(graphers.get(0).isCertified());
		// A single velocity chart has neither tabs nor visualizations.
		assertTrue(IWIViewerTest.tabs(velocityOnly).isEmpty());
		assertTrue(find(velocityOnly, VisualizationV4.class).isEmpty());

		IWIViewer tabs = show();
		assertFalse(find(tabs, Grapher.class).get(0).isCertified());

		IWIViewer visualization = show("chart_type", "visualization", "english_units", "true", "visualization_type",
				"bus", "start_time", "0.0", "stop_time", "0.3");
		assertTrue(find(visualization, Grapher.class).isEmpty());
		List<VisualizationV4> views = find(visualization, VisualizationV4.class);
		assertEquals(2, views.size());
		// Multiplying by 2.2369418519393043 converts m/s to mph: a 9.8 m/s X delta-V over 0 to 0.3
		// s becomes about 21.92 mph.
		assertEquals(9.8 * 2.2369418519393043, views.get(0).getXCrashDeltaV(), 1e-3);
		assertTrue(drawnText(views.get(0)).get(0)
				.startsWith(TEXT_FORMAT.format(Math.hypot(9.8, 4.9) * 2.2369418519393043) + " mph at "));
		// The third host opened in this test belongs to the visualization view.
		TestHost host = hosts.get(2);
		// The bus visualization loads bus_top first and bus_side second.
		assertTrue(host.images.toString(), host.images.get(0).toString().endsWith("bus_top.jpg"));
		assertTrue(host.images.toString(), host.images.get(1).toString().endsWith("bus_side.jpg"));
	}
}
