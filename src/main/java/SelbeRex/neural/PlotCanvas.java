/*
 * Draws a line plot of two integer series, a blue training curve and an orange test curve, on an
 * AWT canvas with a padded axis area, grid, tick labels and a legend. Callers pass x and y
 * IntLists through redraw or paint(IntList[], IntList[]). These store the lists, find the largest
 * x and y, turn them into pixels-per-unit steps and grid spacings, then request a repaint.
 * paint(Graphics) draws grid, points and labels from that shared state. Y values are shown divided
 * by 100, so they hold hundredths, and pressing the mouse marks the nearest training point until
 * release.
 */
package SelbeRex.neural;

import SelbeRex.neural.intList.IntList;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;

public class PlotCanvas extends Canvas implements MouseListener {
	// Font info
	private Font         font;
	private FontMetrics  fm;

	// Dimensions
	private int width;
	private int height;
	private int width_adjusted;
	private int height_adjusted;

	// Scaling data
	private float        xStep,      yStep;

	/**
	 * Each pair is read through first/next/last, and the drawing loops treat -1 as the end; the x
	 * list gives positions and the y list heights, matched by index.
	 */
	private IntList      xVals,      yVals;
	private IntList      xTestVals,  yTestVals;
	/**
	 * maxY is the largest y over both series and sets the vertical scale in resetSteps.
	 */
	private int          maxTestX,   maxY;
	private int          maxX;
	/**
	 * Data units between grid lines, from round(), so neighbouring lines sit at least 50 px apart
	 * horizontally and 20 px vertically.
	 */
	private int          skipX,      skipY;
	
	/**
	 * Pixel margins around the plotting area; points are offset by LEFT_PAD and measured upward
	 * from height - BOTTOM_PAD.
	 */
	private static final int LEFT_PAD   = 100;
	private static final int RIGHT_PAD  = 100;
	private static final int TOP_PAD    = 50;
	private static final int BOTTOM_PAD = 50;

	private boolean      useLogScale     = false;

	// used for mouse feedback
	private int mouseX, mouseY;
	private String mouseStr;
	/**
	 * Data coordinates of the highlighted point; -100 places the marker outside the visible area.
	 */
	private int redX,   redY;

	public  PlotCanvas () {
		setBackground(Color.white);
		addMouseListener(this);

		font = new Font("SansSerif", Font.PLAIN, 12);
		fm   = getFontMetrics(font);

		xVals     = new IntList();
		yVals     = new IntList();
		xTestVals = new IntList();
		yTestVals = new IntList();

		maxTestX = 1;
		xStep    = 5.0f;

		maxX     = 1;
		mouseX   = -100;
		mouseY   = -100;
		mouseStr = "";
		redX     = -100;
		redY     = -100;
	}

	/**
	 * Refreshes the cached size, then sets yStep so that maxY fills the plot height. For example,
	 * height_adjusted 300 and maxY 150 give 2 px per unit and skipY = round(10) = 25. A
	 * non-positive maxY uses a fixed 50 px per unit. skipX is derived from the current xStep, so
	 * that value must already fit the present width.
	 */
	public void resetSteps(int maxY) {
		updateSize();

		this.maxY = maxY;
		if (maxY <= 0) {
			maxY = 1;
			this.yStep = 50.0f;
		}
		else {
			this.yStep = (float)height_adjusted/(maxY);
		}

		skipX = round(50.0/xStep);
		skipY = round(20.0/yStep);
	}

	public void resetSteps() {
		resetSteps(maxY);
	}
	// round a number up to 0.1, 0.25, 0.5 or 1 times a power of ten
	private int round(double d) {
		// The loop counts digits before the decimal point, so mult is the power of ten above d, at
		// least 10, and d is rounded up to 0.1, 0.25, 0.5 or 1 of mult. For d = 10, mult = 100 and
		// 0.1 falls below 0.25, giving 25; d = 3 gives 5; any d below 1 gives 1, so skips are
		// never 0.
		int digits = 0;

		double tmp = d;
		while (tmp >= 1.0) {
			tmp /= 10;
			++digits;
		}
		if (digits <= 0) digits = 1;

		int mult = (int)Math.pow(10, digits);

		if (d/mult < 0.1)
			return (int)(0.1*mult);
		else if (d/mult < 0.25)
			return (int)(0.25*mult);
		else if (d/mult < 0.5)
			return (int)(0.5*mult);
		else
			return mult;
	}
	
	public void updateSize() {
		width         = this.getSize().width;
		height        = this.getSize().height;

		// getWidth and getHeight return the cached fields, so width and height must be assigned
		// before these lines.
		// At least 1, so the steps stay positive and the grid loops end on a small canvas.
		width_adjusted = Math.max(getWidth() - LEFT_PAD - RIGHT_PAD, 1);
		height_adjusted = Math.max(getHeight() - TOP_PAD - BOTTOM_PAD, 1);
	}

	/**
	 * Returns the size cached by updateSize rather than the live size; it stays 0 until updateSize
	 * first runs.
	 */
	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}
	
	/**
	 * drawPoints and drawLabels skip null lists, so the next repaint shows only the grid until
	 * redraw or paint supplies data.
	 */
	public void clear() {
		xVals = yVals = null;
		xTestVals = yTestVals = null;
		maxY = 1;

		repaint();
	}

	public void useLogScale(boolean bool) {
		useLogScale = bool;
		repaint();
	}

	/**
	 * Rescales from a full scan: maxX is the last training x and maxY the largest y in either
	 * series. If the test series has points, its last x replaces the training value as the width
	 * divisor. An empty training x list leaves the new lists stored but skips rescaling and the
	 * repaint.
	 */
	public void redraw(IntList vals[], IntList[] testVals) {
		if (vals == null) return;
		if (testVals == null) return;
		xVals = vals[0];
		yVals = vals[1];
		xTestVals = testVals[0];
		yTestVals = testVals[1];
		int tmp;

		if (xVals.first() == -1) return;
		maxX  = xVals.last();
		xStep  = ((float)width_adjusted/maxX);
		maxY = yVals.first();
		for (tmp = yVals.next(); tmp != -1; tmp = yVals.next()) {
			if (tmp > maxY) maxY = tmp;
		}

		maxTestX  = xTestVals.last();
		if (maxTestX != -1) xStep     = ((float)width_adjusted/maxTestX);
		for (tmp = yTestVals.first(); tmp != -1; tmp = yTestVals.next()) {
			if (tmp > maxY) maxY = tmp;
		}

		resetSteps();
		repaint();
	}

	/**
	 * Lighter rescale: only the first and last y of each series are checked, the first only when
	 * the last x is 1 or the list is empty. maxY never drops below its previous value, and an
	 * empty list counts as last x 1. xStep always comes from the test series; for example,
	 * width_adjusted 480 and last test x 240 give 2 px per step.
	 */
	public void paint(IntList[] vals, IntList[] testVals) {
		if (vals == null) return;
		if (testVals == null) return;
		xTestVals = testVals[0];
		yTestVals = testVals[1];
		xVals = vals[0];
		yVals = vals[1];

		maxX  = xVals.last();
		if (maxX == -1) maxX = 1;
		xStep  = ((float)width_adjusted/maxX);

		if (maxX == 1 && yVals.first() > maxY) {
			maxY = yVals.first();
		}
		if (yVals.last() > maxY) {
			maxY = yVals.last();
		}

		maxTestX = xTestVals.last();
		if (maxTestX == -1) maxTestX = 1;
		xStep     = ((float)width_adjusted/maxTestX);

		if (maxTestX == 1 && yTestVals.first() > maxY) {
			maxY = yTestVals.first();
		}
		if (yTestVals.last() > maxY) {
			maxY = yTestVals.last();
		}

		resetSteps();

		repaint();
	}

	/**
	 * Skips AWT's default background clear, since paint clears the whole area itself.
	 */
	@Override
	public void update(Graphics g) {
		paint(g);
	}

	@Override
	public void paint(Graphics g) {
		g.clearRect(0, 0, width, height);

		drawGrid(g);
		drawPoints(g);
		drawLabels(g);

		// mouse feedback
		g.setColor(Color.red);
		// Uses the linear mapping of drawPoints, which matches because mousePressed ignores clicks
		// under log scale.
		g.drawOval((int)(redX*xStep) + LEFT_PAD-1, height - BOTTOM_PAD - (int)(redY*yStep), 2, 2);

		g.setColor(Color.white);
		g.fillRect(mouseX, mouseY - fm.getAscent(), fm.stringWidth(mouseStr),
			   fm.getHeight());

		g.setColor(Color.black);
		g.drawString(mouseStr, mouseX, mouseY);
	}
	

	/*************
	 * DRAW GRID *
	 *************/

	private void drawGrid(Graphics graphics) {
		graphics.setColor(Color.black);

		int xStart = LEFT_PAD;
		if (xStart < 0) xStart = 0;
		int xEnd   = width - LEFT_PAD;

		// horizontal line
		graphics.drawLine(xStart, height - BOTTOM_PAD, xEnd, height - BOTTOM_PAD);
		// vertical line
		graphics.drawLine(LEFT_PAD, height - BOTTOM_PAD, LEFT_PAD , TOP_PAD );

		graphics.setColor(Color.lightGray);

		// display numbers on x and y axis
		int i = 0;
		float fX; // x position of the numbers on the axis
		float x,        y; // x and y positions of the ticker mark on the axis

		String str;
		float percent;

		// Vertical lines every skipX data units, each labelled with its data value i; the +1 keeps
		// the right-edge line despite float rounding. Under log scale the offset fX is multiplied
		// by (fX/width_adjusted)^2, so the line at half the range lands at one eighth of the
		// width.
		for (x = LEFT_PAD + (xStep * skipX); x <= LEFT_PAD + width_adjusted + 1;
			x = x + (xStep * skipX))
		{
			// add spacing values at the bottom
			i += skipX;
			fX = x - LEFT_PAD;
			
			if (useLogScale) {
				percent = fX/width_adjusted;
				fX = fX * percent * percent;
			}
			fX += LEFT_PAD;
			
			if (x >= 0) {
				graphics.drawLine((int)fX, TOP_PAD, (int)fX, height - BOTTOM_PAD);

				graphics.drawString(""+i, (int)fX - fm.stringWidth(""+i)/2,
						    height - BOTTOM_PAD + fm.getHeight());
			}
		}

		// add spacing values at the side
		i = 0;
		// Horizontal lines every skipY units up to TOP_PAD. Labels divide by 100, so skipY 25
		// reads 0.25, 0.5, 0.75 and so on, right-aligned just left of the axis.
		for (y = height - BOTTOM_PAD - (yStep * skipY); y >= TOP_PAD;
			y = y - (yStep * skipY))
		{
			xStart = LEFT_PAD;
			graphics.drawLine(xStart, (int)y, width-RIGHT_PAD, (int)y);

			i += skipY;
			str = doubleToString(i/100.0);

			// draw number on the right side
			if (xStart == 0) xStart = width - RIGHT_PAD + fm.stringWidth(" ");
			else      xStart -= fm.stringWidth(str + " ");

			graphics.drawString(str, xStart, (int)y + fm.getHeight()/2);
		}
	}

	/***************
	 * DRAW POINTS *
	 ***************/

	private void drawPoints(Graphics graphics) {
		if (xVals == null || yVals == null) return;
		int x, y, xStart, yStart, xPrev, yPrev, r;
		float percent;

		// draw values from raw data first
		
		xStart = LEFT_PAD;
		yStart = height - BOTTOM_PAD;
		xPrev = -1;
		yPrev = -1;
		x = xVals.first();
		y = yVals.first();
		r = 1;
		percent = 1;

		graphics.setColor(Color.blue);

		// Stops when either list returns -1. Each point maps to LEFT_PAD + x*xStep (times
		// percent(x)^2 under log scale) and to height - BOTTOM_PAD - y*yStep. It is drawn as a 2x2
		// square joined to the previous point, and xPrev of -1 means no previous point yet.
		while (x != -1 && y != -1) {
			// draw point
			if (useLogScale) {
				percent = percent(x);
				x = (int)(x*xStep*percent*percent);
			}
			else
				x = (int)(x*xStep);
			x += xStart;
			y = (int)(y*yStep);
			y = (yStart-y);
			graphics.drawRect(x-r, y-r, r*2, r*2);

			// draw line
			if (!(xPrev == -1 || yPrev == -1)) {
				graphics.drawLine(xPrev, yPrev, x, y);
			}

			xPrev = x;
			yPrev = y;
			x     = xVals.next();
			y     = yVals.next();

		}

		if (xTestVals == null || yTestVals == null) return;

		// draw values from test data
		xStart = LEFT_PAD;
		yStart = height - BOTTOM_PAD;
		xPrev = -1;
		yPrev = -1;
		// Test points are drawn the same way, but percent() still measures them against the last
		// training x.
		int xTest = xTestVals.first();
		int yTest = yTestVals.first();
		r     = 1;
		percent = 1;

		graphics.setColor(Color.orange);

		while (xTest != -1 && yTest != -1) {
			if (useLogScale) {
				percent = percent(xTest);
				xTest = (int)(xTest*xStep*percent*percent);
			}
			else
				xTest = (int)(xTest*xStep);
			xTest += xStart;
			yTest = (int)(yTest*yStep);
			yTest = (yStart - yTest);
			graphics.drawRect(xTest-r, yTest-r, r*2, r*2);

			if (!(xPrev == -1 || yPrev == -1)) {
				graphics.drawLine(xPrev, yPrev, xTest, yTest);
			}

			xPrev   = xTest;
			yPrev   = yTest;
			xTest   = xTestVals.next();
			yTest   = yTestVals.next();

		}
	}

	/***************
	 * DRAW LABELS *
	 ***************/

	private void drawLabels(Graphics graphics) {
		String xName = "Step Count";
		String yName = "Total Error";

		graphics.setColor(Color.black);
		graphics.drawString(xName, (width/2) - (fm.stringWidth(xName)/2),
				    height - fm.getHeight());

		// The y-axis title is centred on x = 50, the middle of the left margin.
		int xStart = 50;
		int yNameWidth = fm.stringWidth(yName);
		if (xStart + yNameWidth < 0) return;
		graphics.drawString(yName, xStart - yNameWidth/2,
				    height/2 - fm.getHeight()/2);

		/*
		 * LEGEND
		 */

		xStart = width - RIGHT_PAD + 5;
		int y;
		String err;

		// Legend right of the plot area: training entry at one third of the height, test at two
		// thirds, each showing its series' last y in hundredths.
		if (yVals != null && yVals.last() != -1) {
			graphics.setColor(Color.blue);

			graphics.drawLine(xStart, height/3 - fm.getHeight()/2,
					  xStart + 55, height/3 - fm.getHeight()/2);
			graphics.drawRect(xStart + 27, height/3 - fm.getHeight()/2 - 2, 4, 4);

			y = height/3 - fm.getHeight();

			graphics.setColor(Color.black);
			err = doubleToString(yVals.last()/100.0);
			graphics.drawString(err + " Train", xStart, y);
		}

		if (yTestVals != null && yTestVals.last() != -1) {
			graphics.setColor(Color.orange);

			graphics.drawLine(xStart, (2*height)/3 - fm.getHeight()/2,
					  xStart + 55, (2*height)/3 - fm.getHeight()/2);
			graphics.drawRect(xStart + 27, (2*height)/3 - fm.getHeight()/2 - 2, 4, 4);

			y = (2*height)/3 - fm.getHeight();
			err = doubleToString(yTestVals.last()/100.0);

			graphics.setColor(Color.black);
			graphics.drawString(err + " Test", xStart, y);
		}
	}

	/* Get percentage that the value is of the maximum possible value */
	private float percent(int x) {
		float percent;
		// Fraction of the last training x, e.g. x = 50 with last x 200 gives 0.25.
		if (maxX == 0) percent = 0;
		else percent = ((float)x / xVals.last());

		return percent;
	}

	/*********************
	 * DOUBLE TO STRING  *
	 * Two decimal places*
	 *********************/

	public static String doubleToString(double d) {
		// Rounds through hundredths, e.g. 0.456 becomes round(45.6) = 46, then 0.46; trailing
		// zeros are not padded, so 0.5 prints as "0.5".
		double tmp = Math.round(d * 100);
		return ((tmp/100) + "");
	}

	public void print(JFrame parent) {
		// render the plot to an image, then draw that image
		// onto the print graphics context
		PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob(parent, "Title", null);

		// User cancelled print jobs will return null
		if (pj == null) {
			System.out.println("The print request was cancelled");
			return;
		}

		Graphics g = pj.getGraphics ();

		// Uses the cached size and omits the click marker and text, which only paint(Graphics)
		// draws.
		Image im = createImage(width, height);
		Graphics graphics = im.getGraphics();

		drawGrid(graphics);
		drawPoints(graphics);
		drawLabels(graphics);

		g.drawImage(im, 0, 0, this);

		graphics.dispose();
		g.dispose ();
		pj.end();
	}


	/* MouseListener code to provide feedback when clicking on given points */

	@Override
    public void mousePressed(MouseEvent e) {
		if (xVals == null) return;
		// skip if using log scale
		if (useLogScale) return;

		mouseX = e.getX();
		mouseY = e.getY();

		// Converts the click to data units: pixel 170 with xStep 5 gives 14. The walk stops at the
		// first training x of at least 14, and the nearer of it and the previous point wins, so
		// with points 10 and 20 it picks 10. A click past the end leaves -1, which loses to the
		// last point unless the series is empty, which clears the feedback.
		float clickedX = (mouseX - LEFT_PAD) / xStep;
		int x = xVals.first();
		int y = yVals.first();
		int prevX = x;
		int prevY = y;

		// find value on curve closest to x
		while (x < clickedX && x != -1) {
			prevX = x;
			prevY = y;
			x = xVals.next();
			y = yVals.next();
		}

		// click was close to previous point
		if (Math.abs(clickedX - x) > Math.abs(clickedX - prevX)) {
			x = prevX;
			y = prevY;
		}

		if (x == -1) {
			mouseX = -100;
			mouseY = -100;
			mouseStr = "";
			redX = -100;
			redY = -100;
			return;
		}
		else {
			redX = x;
			redY = y;
			mouseStr = "(" + x + ", " + doubleToString(y/100.0) + ")";
		}
		repaint();
		return;
    }

	@Override
	public void mouseReleased(MouseEvent e) {
		// Clearing here means the coordinates stay visible only while the button is held.
		mouseX = -100;
		mouseY = -100;
		mouseStr = "";
		redX = -100;
		redY = -100;
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}
}
