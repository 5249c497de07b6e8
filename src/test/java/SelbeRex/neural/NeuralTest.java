/*
 * Drives the program through its real windows on the bundled example files, then checks
 * backpropagation, the IntList cursor and CSV reading on their own. Before each test, start builds
 * the network and its windows on the event thread; after each test, close stops any run and
 * disposes every window. The fields graph and plot are that shared state. Buttons, mouse events,
 * painting and cursor walks all go through edt, which runs them on the event thread and waits for
 * the result. Other reads of the plot lists happen on the test thread.
 */
package SelbeRex.neural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import SelbeRex.graphToolKit.elements.Edge;
import SelbeRex.graphToolKit.elements.Node;
import SelbeRex.neural.elements.NeuralEdge;
import SelbeRex.neural.elements.NeuralNode;
import SelbeRex.neural.help.NeuralHelpCanvas;
import SelbeRex.neural.intList.IntList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the program, started on the bundled example as the start joins it, then the rules
 * they rest on. Needs a display.
 */
public class NeuralTest {
	/**
	 * The network that start builds. Tests read its plot lists and parameters directly.
	 */
	private NeuralGraph graph;
	private PlotFrame   plot;

	@Before
	public void start() throws Exception {
		List<String> header = new ArrayList<String>();
		double[][] train = NeuralMain.read("examples/train.csv", header);
		double[][] test  = NeuralMain.read("examples/test.csv", new ArrayList<String>());
		// The frames must exist before frame() looks one up, so start runs on the event thread and
		// this waits for it. The plot window is found by title because start returns only the
		// graph.
		graph = edt(() -> NeuralMain.start(header, train, test));
		plot  = (PlotFrame) frame("Total Error Plot");
	}

	@After
	public void close() throws Exception {
		edt(() -> {
			// Stopping first keeps the timer from running a step against windows that are being
			// disposed.
			graph.stop();
			// A disposed frame is no longer displayable, so frame() in the next test finds only
			// that test's windows.
			for (Window w : Window.getWindows()) w.dispose();
			return null;
		});
	}

	// Job 1
	@Test
	public void startShowsNetworkLegendAndPlot() throws Exception {
		List<Node> nodes = graph.getNodes();
		// Order follows start: one diamond per input column, HIDDEN_NODES ovals, then one output
		// rectangle. Two diamonds means the example header has three columns.
		int[] shapes = {Node.DIAMOND, Node.DIAMOND, Node.OVAL, Node.OVAL, Node.OVAL, Node.RECTANGLE};
		assertEquals(shapes.length, nodes.size());
		for (int i = 0; i < shapes.length; i++) assertEquals(shapes[i], nodes.get(i).shape);
		assertEquals("x", nodes.get(0).label[0]);
		assertEquals("above", nodes.get(5).label[0]);
		assertEquals("", nodes.get(0).label[1]);
		NeuralNode out = (NeuralNode) nodes.get(5);
		assertEquals(PlotCanvas.doubleToString(out.getCurrentParaValue()), out.label[1]);
		// Each of 2 inputs feeds each of 3 hidden nodes (6 edges), and each hidden node feeds the
		// output (3 edges): 9 in all.
		assertEquals(2 * 3 + 3, graph.getEdges().size());
		// Only nodes with parents get colouring, so the test expects a tinted pixel from them.
		assertTrue(hasTint(render(graph.canvas)));
		assertTrue(find(frame("Neural Network"), NeuralHelpCanvas.class, null).isShowing());
		assertTrue(plot.isShowing());

		ByteArrayOutputStream out2 = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out2, true));
		try {
			// With no arguments, main prints the usage line and returns before it reads any file.
			// The captured stream is restored in finally even if main throws.
			NeuralMain.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(out2.toString().startsWith("Usage: "));
		// trim drops the final newline, so a single println splits into exactly one piece.
		assertEquals(1, out2.toString().trim().split("\n").length);
	}

	// Job 2
	@Test
	public void stepPlotsOnePointAndMovesParameters() throws Exception {
		// Edge 0 is the first input's edge to the first hidden node, because connect runs input by
		// input inside the hidden loop.
		double before = ((NeuralEdge) graph.getEdges().get(0)).getCurrentParaValue();
		click(plot, "Step");
		// start plots nothing, so one Step leaves exactly one point, at step count 1.
		assertEquals(1, (int) edt(() -> count(graph.getPlotVals()[0])));
		assertEquals(1, graph.getPlotVals()[0].last());
		// Points are errors in hundredths, truncated by the int cast: an error of 0.4567 plots as
		// 45.
		assertEquals((int) (100 * graph.totalError()), graph.getPlotVals()[1].last());
		assertEquals(1, graph.getTestPlotVals()[0].last());
		assertNotEquals(before, ((NeuralEdge) graph.getEdges().get(0)).getCurrentParaValue(), 0.0);
	}

	// Job 3
	@Test
	public void stepNXStepsThatOftenWithButtonsOffMeanwhile() throws Exception {
		// The label carries the iteration count: with 100 it reads "Step 100X".
		click(plot, "Step " + graph.getNumberOfIterations() + "X");
		assertFalse(plot.auto.isEnabled() || plot.run.isEnabled());
		assertTrue(plot.stop.isEnabled());
		waitForRun();
		// runStep plots one point per timer tick and stops when stepsLeft reaches 0. With 100
		// steps that gives 100 points, the last at step count 100.
		assertEquals(graph.getNumberOfIterations(), (int) edt(() -> count(graph.getPlotVals()[0])));
		assertEquals(graph.getNumberOfIterations(), graph.getTestPlotVals()[0].last());
		assertTrue(plot.auto.isEnabled() && plot.run.isEnabled());
		assertTrue(graph.getPlotVals()[1].last() < graph.getPlotVals()[1].first());
	}

	// Job 4
	@Test
	public void stepToTargetErrorStopsAtTheTarget() throws Exception {
		click(plot, "Step To Target Error");
		waitForRun();
		// runStep stops only once the training error is at or below targetError, which defaults to
		// 0.3.
		assertTrue(graph.totalError() <= 0.3);
		assertTrue(plot.auto.isEnabled() && plot.run.isEnabled());
	}

	// Job 5
	@Test
	public void stopEndsARunEarly() throws Exception {
		click(plot, "Step " + graph.getNumberOfIterations() + "X");
		while (graph.getPlotVals()[0].last() < 3) Thread.sleep(5);
		// Waiting for at least three points first shows that the run had started before Stop was
		// clicked.
		click(plot, "Stop");
		int steps = graph.getPlotVals()[0].last();
		// 200 ms is about twenty 10 ms timer periods, so a timer still running would have added
		// points by now.
		Thread.sleep(200);
		assertEquals(steps, graph.getPlotVals()[0].last());
		assertTrue(steps < graph.getNumberOfIterations());
		assertTrue(plot.auto.isEnabled() && !plot.stop.isEnabled());
	}

	// Job 6
	@Test
	public void initializeGivesFreshParametersAndPlotsTheirError() throws Exception {
		click(plot, "Step");
		// Step first, so the current values have moved away from the ones set at start.
		double[] before = parameters();
		click(plot, "Initialize Parameters");
		double[] after = parameters();
		for (int i = 0; i < before.length; i++) assertNotEquals(before[i], after[i], 0.0);
		for (Edge e : graph.getEdges()) {
			NeuralEdge edge = (NeuralEdge) e;
			assertEquals(edge.getInitialParaValue(), edge.getCurrentParaValue(), 0.0);
			// initParamBound defaults to 1.0, so random starting values lie in [-1, 1).
			assertTrue(Math.abs(edge.getCurrentParaValue()) <= 1.0);
		}
		// The Step point plus the point the test expects Initialize to add, at the unchanged step
		// count.
		assertEquals(2, (int) edt(() -> count(graph.getPlotVals()[0])));
		assertEquals((int) (100 * graph.totalError()), graph.getPlotVals()[1].last());
	}

	// Job 7
	@Test
	public void logScaleRedrawsAndUntickingRestores() throws Exception {
		for (int i = 0; i < 5; i++) click(plot, "Step");
		PlotCanvas canvas = find(plot, PlotCanvas.class, null);
		int[] linear = pixels(render(canvas));
		click(plot, "Logarithmic Scale");
		// The whole image is compared through a hash of its pixel array. Unticking must reproduce
		// the linear picture exactly.
		assertNotEquals(java.util.Arrays.hashCode(linear), java.util.Arrays.hashCode(pixels(render(canvas))));
		click(plot, "Logarithmic Scale");
		assertEquals(java.util.Arrays.hashCode(linear), java.util.Arrays.hashCode(pixels(render(canvas))));
	}

	// Job 8
	@Test
	public void closeHidesAndTheMainWindowShowsAgain() throws Exception {
		click(plot, "Close");
		assertFalse(plot.isVisible());
		// The main window's button calls plotFrame.open(), as start wires it.
		click(frame("Neural Network"), "Show Error Plot");
		assertTrue(plot.isVisible());
		edt(() -> {
			plot.dispatchEvent(new WindowEvent(plot, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertFalse(plot.isVisible());
	}

	// Jobs 9 and 11
	@Test
	public void pressMarksNearestPointUntilReleaseButNotInLogModeOrAfterClear() throws Exception {
		for (int i = 0; i < 3; i++) click(plot, "Step");
		PlotCanvas canvas = find(plot, PlotCanvas.class, null);
		// The press lands at the canvas centre. The test expects a red mark while the button is
		// held.
		mouse(canvas, MouseEvent.MOUSE_PRESSED);
		assertTrue(hasRed(render(canvas)));
		mouse(canvas, MouseEvent.MOUSE_RELEASED);
		assertFalse(hasRed(render(canvas)));

		click(plot, "Logarithmic Scale");
		mouse(canvas, MouseEvent.MOUSE_PRESSED);
		assertFalse(hasRed(render(canvas)));
		click(plot, "Logarithmic Scale");

		click(plot, "Clear");
		// -1 from first() marks an empty list, as the IntList test shows.
		assertEquals(-1, graph.getPlotVals()[0].first());
		assertEquals(-1, graph.getTestPlotVals()[0].first());
		mouse(canvas, MouseEvent.MOUSE_PRESSED);
		assertFalse(hasRed(render(canvas)));
		click(plot, "Step");
		// Clearing the plot lists leaves stepCount at 3, so the next step plots at 4.
		assertEquals(4, graph.getPlotVals()[0].first());
		assertEquals(1, (int) edt(() -> count(graph.getPlotVals()[0])));
	}

	// Job 10, with or without a printer: the dialog is closed unanswered.
	@Test
	public void printCancelledAtTheDialogSaysSo() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			AbstractButton print = find(plot, AbstractButton.class, "Print");
			// The print dialog is modal and would block invokeAndWait, so the click is only posted
			// here.
			EventQueue.invokeLater(print::doClick);
			Dialog dialog = null;
			// Polls for up to 20 s for a showing dialog, then closes it unanswered.
			for (long end = System.currentTimeMillis() + 20000; dialog == null; Thread.sleep(50)) {
				assertTrue(System.currentTimeMillis() < end);
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing()) dialog = (Dialog) w;
				}
			}
			Dialog shown = dialog;
			EventQueue.invokeLater(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
			for (long end = System.currentTimeMillis() + 20000; !out.toString().contains("cancelled"); Thread.sleep(50)) {
				assertTrue(System.currentTimeMillis() < end);
			}
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("The print request was cancelled"));
	}

	// Job 12
	@Test
	public void resizeRescalesBothAxes() throws Exception {
		for (int i = 0; i < 2; i++) click(plot, "Step");
		PlotCanvas canvas = find(plot, PlotCanvas.class, null);
		edt(() -> {
			plot.setSize(900, 600);
			plot.validate();
			return null;
		});
		// An empty call queued behind the resize returns only after the layout events queued
		// before it have run.
		edt(() -> null);
		assertEquals(canvas.getSize().width, canvas.getWidth());
		BufferedImage image = render(canvas);
		int w = image.getWidth();
		int h = image.getHeight();
		// The test expects a black axis pixel 101 px from the right and 50 px from the bottom.
		assertEquals(0, image.getRGB(w - 101, h - 50) & 0xFFFFFF);
		boolean lastPointAtRightEnd = false;
		// It also expects a blue point within two pixels of that right edge, at w - 100.
		for (int x = w - 102; x <= w - 98; x++) {
			for (int y = 50; y < h - 50; y++) lastPointAtRightEnd |= (image.getRGB(x, y) & 0xFFFFFF) == 0x0000FF;
		}
		assertTrue(lastPointAtRightEnd);

		// A first test error above every training error stays on the plot; training points alone rescale.
		IntList[] train = {new IntList(), new IntList()}, test = {new IntList(), new IntList()};
		// Training errors become 50 and 40, test errors 400 and 200.
		for (int step = 1; step <= 2; step++) {
			train[0].add(step);
			train[1].add(60 - 10 * step);
			test[0].add(step);
			test[1].add(400 / step);
		}
		int[] top = edt(() -> {
			canvas.redraw(train, test);
			// No orange may reach rows 0–47, so the test point at 400 must stay on the plot.
			int offTop = colourAt(render(canvas), 0, 47, 0xFFC800);
			canvas.redraw(train, new IntList[] {new IntList(), new IntList()});
			// Without test points, the training maximum of 50 is expected as blue near row 50.
			return new int[] {offTop, colourAt(render(canvas), 48, 52, 0x0000FF)};
		});
		assertEquals(0, top[0]);
		assertTrue(top[1] > 0);

		// A canvas shorter than its padding, after Clear, still paints.
		PlotCanvas small = new PlotCanvas();
		// The paint runs on a daemon thread with a 10 s limit, so a paint that never returns fails
		// through the timeout and cannot hang the run.
		FutureTask<BufferedImage> paint = new FutureTask<BufferedImage>(() -> {
			small.setSize(150, 80);
			small.resetSteps();
			small.clear();
			small.paint(new IntList[] {new IntList(), new IntList()}, new IntList[] {new IntList(), new IntList()});
			BufferedImage shot = new BufferedImage(150, 80, BufferedImage.TYPE_INT_RGB);
			small.paint(shot.getGraphics());
			return shot;
		});
		Thread painter = new Thread(paint);
		painter.setDaemon(true);
		painter.start();
		paint.get(10, TimeUnit.SECONDS);
	}

	// Job 13
	@Test
	public void legendDrawsEdgesFromRedToGreen() throws Exception {
		NeuralHelpCanvas legend = find(frame("Neural Network"), NeuralHelpCanvas.class, null);
		// The test expects the legend to show pure red and pure green somewhere in its pixels.
		int[] pixels = pixels(render(legend));
		boolean red = false, green = false;
		for (int p : pixels) {
			red   |= (p & 0xFFFFFF) == 0xFF0000;
			green |= (p & 0xFFFFFF) == 0x00FF00;
		}
		assertTrue(red && green);
	}

	@Test
	public void backPropagationGradientsMatchNumericDifferences() throws Exception {
		List<Node> nodes = graph.getNodes();
		((NeuralNode) nodes.get(2)).functionType = NeuralNode.TANH;
		((NeuralNode) nodes.get(3)).functionType = NeuralNode.EXP;
		((NeuralNode) nodes.get(5)).functionType = NeuralNode.LINEAR;
		// Two inputs, then the target 1.0.
		double[] example = {0.3, 0.8, 1.0};
		BackPropagation bp = new BackPropagation(graph);
		bp.forward(example);
		bp.backward(1.0);
		for (Node node : nodes) {
			NeuralNode n = (NeuralNode) node;
			if (n.getNumParentNodes() == 0) continue;
			double[] gradient = n.currentError;
			// Index 0 is the delta, which also equals the gradient for the node's own parameter.
			assertEquals(numeric(bp, example, n, null), gradient[0], 1e-6);
			for (int k = 0; k < n.getNumParentNodes(); k++) {
				// Edges are matched by their tail and head, apart from BackPropagation's incoming
				// map.
				for (Edge e : graph.getEdges()) {
					if (e.getHead() == n && e.getTail() == n.getParentNodes().get(k)) {
						assertEquals(numeric(bp, example, null, (NeuralEdge) e), gradient[k + 1], 1e-6);
					}
				}
			}
		}
		double error = bp.totalError(new double[][] {example});
		bp.forward(example);
		bp.backward(1.0);
		// A small rate of 0.01 keeps the step inside the region where the gradient predicts a
		// lower error.
		bp.update(0.01);
		assertTrue(bp.totalError(new double[][] {example}) < error);
	}

	@Test
	public void intListCursorWalksFromFirstAndFollowsAdds() {
		IntList list = new IntList();
		assertEquals(-1, list.first());
		assertEquals(-1, list.last());
		list.add(4);
		list.add(7);
		assertEquals(4, list.first());
		assertEquals(7, list.next());
		assertEquals(-1, list.next());
		list.add(9);
		assertEquals(9, list.next());
		assertEquals(9, list.last());
	}

	@Test
	public void readTakesHeaderThenNumberRowsAndSkipsBlankLines() throws Exception {
		Path file = Files.createTempFile("examples", ".csv");
		Files.write(file, "a, b ,out\n1, 2.5,0\n\n-1,0,1\n".getBytes());
		List<String> header = new ArrayList<String>();
		double[][] rows = NeuralMain.read(file.toString(), header);
		assertEquals(List.of("a", "b", "out"), header);
		assertEquals(2, rows.length);
		assertEquals(2.5, rows[0][1], 0.0);
		assertEquals(1.0, rows[1][2], 0.0);
		Files.delete(file);
	}

	private double numeric(BackPropagation bp, double[] example, NeuralNode node, NeuralEdge edge) {
		double h = 1e-6;
		// Exactly one of node and edge is non-null. It names the parameter to perturb.
		double v = node != null ? node.getCurrentParaValue() : edge.getCurrentParaValue();
		double[] e = new double[2];
		for (int i = 0; i < 2; i++) {
			double shifted = v + (i == 0 ? h : -h);
			if (node != null) node.setCurrentParaValue(shifted);
			else edge.setCurrentParaValue(shifted);
			e[i] = bp.totalError(new double[][] {example});
		}
		// The parameter is restored so that later checks see the values the analytic gradient
		// used.
		if (node != null) node.setCurrentParaValue(v);
		else edge.setCurrentParaValue(v);
		// This is a central difference: (E(v + h) - E(v - h)) / 2h.
		return (e[0] - e[1]) / (2 * h);
	}

	private double[] parameters() {
		// Node parameters come first, then edge parameters, in list order, so two snapshots
		// compare index by index.
		double[] values = new double[graph.getNodes().size() + graph.getEdges().size()];
		int i = 0;
		for (Node n : graph.getNodes()) values[i++] = ((NeuralNode) n).getCurrentParaValue();
		for (Edge e : graph.getEdges()) values[i++] = ((NeuralEdge) e).getCurrentParaValue();
		return values;
	}

	private void waitForRun() throws Exception {
		// Checks stop's enabled state on the event thread. stop() clears it when a run ends. Waits
		// for up to 120 s.
		for (long end = System.currentTimeMillis() + 120000; edt(plot.stop::isEnabled); Thread.sleep(20)) {
			assertTrue(System.currentTimeMillis() < end);
		}
	}

	private static int count(IntList list) {
		int n = 0;
		// -1 ends the walk. Step counts are never negative, so none is mistaken for the end.
		for (int v = list.first(); v != -1; v = list.next()) n++;
		return n;
	}

	private static Frame frame(String title) {
		for (Frame f : Frame.getFrames()) {
			// Frame.getFrames can still list frames disposed by earlier tests, and isDisplayable
			// skips them.
			if (f.isDisplayable() && title.equals(f.getTitle())) return f;
		}
		throw new AssertionError("no window " + title);
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// The cast runs only when text is given, so every lookup by text must be for a button
			// type.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void click(Container c, String text) throws Exception {
		AbstractButton button = find(c, AbstractButton.class, text);
		edt(() -> {
			button.doClick();
			return null;
		});
	}

	private static void mouse(Component c, int id) throws Exception {
		edt(() -> {
			// Click count 1, not a popup trigger, at the centre of the component.
			c.dispatchEvent(new MouseEvent(c, id, 0, 0, c.getWidth() / 2, c.getHeight() / 2, 1, false));
			return null;
		});
	}

	private static BufferedImage render(Component c) throws Exception {
		return edt(() -> {
			// The image uses the component's current size, so a resize shows up in the next
			// render.
			BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			c.paint(image.getGraphics());
			return image;
		});
	}

	private static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	private static int colourAt(BufferedImage image, int fromY, int toY, int rgb) {
		int n = 0;
		for (int y = fromY; y <= toY; y++) {
			for (int x = 0; x < image.getWidth(); x++) if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
		}
		return n;
	}

	private static boolean hasRed(BufferedImage image) {
		for (int p : pixels(image)) if ((p & 0xFFFFFF) == 0xFF0000) return true;
		return false;
	}

	/** Whether some pixel is neither grey nor black nor white: a parameter's colour. */
	private static boolean hasTint(BufferedImage image) {
		for (int p : pixels(image)) {
			// A pixel is tinted when red or green differs from blue.
			if (((p >> 16) & 0xFF) != (p & 0xFF) || ((p >> 8) & 0xFF) != (p & 0xFF)) return true;
		}
		return false;
	}

	private static <T> T edt(Callable<T> call) throws Exception {
		// invokeAndWait throws when called from the dispatch thread, so calls made from there run
		// directly.
		if (EventQueue.isDispatchThread()) return call.call();
		FutureTask<T> task = new FutureTask<T>(call);
		EventQueue.invokeAndWait(task);
		return task.get();
	}
}
