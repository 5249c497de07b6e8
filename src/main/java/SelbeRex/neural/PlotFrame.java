/*
 * Wraps a PlotCanvas in a window with two button rows and relays their commands to the
 * NeuralGraph. After each change it refreshes the canvas from the graph's training and test plot
 * lists. actionPerformed matches buttons by label text, so each label and its string there must
 * stay identical. repaint is redirected to PlotCanvas.paint with fresh lists, which rescales
 * before drawing, and resizes reset the canvas steps first.
 */
package SelbeRex.neural;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PlotFrame extends JFrame implements 
				  ActionListener, WindowListener, ComponentListener,
				  ItemListener {
	private NeuralGraph    graph;
	private PlotCanvas     canvas;
	private GridBagConstraints gbc;
	private GridBagLayout      gbl;

	// components
	private JCheckBox log;
	public  JButton   auto;
	public  JButton   run;
	public  JButton   stop;

	public PlotFrame(NeuralGraph graph) {
		super("Total Error Plot");

		addWindowListener(this);
		addComponentListener(this);

		setSize(680, 400);

		this.graph = graph;

		// initialize components and add to the frame
		// initialize LayoutManagers
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		// anchor north-west
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// resize both horizontally and vertically
		gbc.fill = GridBagConstraints.BOTH;

		canvas = new PlotCanvas();

		// step buttons
		JButton step = new JButton("Step");
		step.addActionListener(this);

		// actionPerformed rebuilds this label on each click, so the button matches only while
		// getNumberOfIterations returns the count used here.
		auto = new JButton("Step " + graph.getNumberOfIterations() + "X");
		auto.addActionListener(this);

		run  = new JButton("Step To Target Error");
		run.addActionListener(this);

		stop = new JButton("Stop");
		stop.addActionListener(this);
		stop.setEnabled(false);
		
		JButton initialize = new JButton("Initialize Parameters");
		initialize.addActionListener(this);

		JPanel middle = new JPanel();
		middle.add(initialize);
		middle.add(step);
		middle.add(auto);
		middle.add(run);
		middle.add(stop);

		// log scale checkbox, close, clear and print buttons
		log = new JCheckBox("Logarithmic Scale");
		// A JCheckBox sends its label as the action command, so toggles arrive in actionPerformed
		// as "Logarithmic Scale".
		log.addActionListener(this);

		JButton close = new JButton("Close");
		close.addActionListener(this);
		JButton clear = new JButton("Clear");
		clear.addActionListener(this);
		JButton print = new JButton("Print");
		print.addActionListener(this);

		JPanel bottom = new JPanel();
		bottom.add(log);
		bottom.add(close);
		bottom.add(clear);
		bottom.add(print);

		// add components to PlotFrame
		this.getContentPane().setLayout(gbl);

		// Rows 0 to 2 in one column; only the canvas has weight, so it takes all extra space on
		// resize while the button rows keep their preferred height.
		addComponent(canvas, this, 0, 0, 1, 1, 1.0, 1.0);
		addComponent(middle, this, 1, 0, 1, 1, 0.0, 0.0);
		addComponent(bottom, this, 2, 0, 1, 1, 0.0, 0.0);

		this.setVisible(true);
		// Called after the frame is shown so updateSize reads the canvas's laid-out size; scaling
		// by 100 matches the hundredths the canvas labels use.
		canvas.resetSteps((int)(100.0 * graph.totalError()));
	}

	/**
	 * Separate overload because PlotCanvas is an AWT Canvas, not a JComponent; row sets gridy and
	 * column sets gridx.
	 */
	private void addComponent(PlotCanvas c, PlotFrame p, int row, int column, 
				  int width, int height, double wx, double wy) {
		gbc.gridx      = column;
		gbc.gridy      = row;
		gbc.gridwidth  = width;
		gbc.gridheight = height;
		gbc.weightx = wx;
		gbc.weighty = wy;

		gbl.setConstraints(c, gbc);

		p.getContentPane().add(c);
	}

	private void addComponent(JComponent c, PlotFrame p, int row, int column, 
				  int width, int height, double wx, double wy) {
		gbc.gridx      = column;
		gbc.gridy      = row;
		gbc.gridwidth  = width;
		gbc.gridheight = height;
		gbc.weightx = wx;
		gbc.weighty = wy;

		gbl.setConstraints(c, gbc);

		p.getContentPane().add(c);
	}

	/**
	 * Loads the graph's latest lists into the canvas before showing the window.
	 */
	public void open() {
		canvas.redraw(graph.getPlotVals(), graph.getTestPlotVals());
		this.setVisible(true);
	}

	/**
	 * Clears the graph's stored points as well as the canvas, so later redraws do not bring the
	 * old points back.
	 */
	public void clear() {
		graph.clearPlotPts();
		canvas.clear();
	}

	/**
	 * Rebuilds the canvas scaling from the graph's current lists instead of repainting the frame;
	 * the canvas then schedules its own repaint.
	 */
	@Override
	public void repaint() {
		canvas.paint(graph.getPlotVals(), graph.getTestPlotVals());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String arg = e.getActionCommand();

		if (arg.equals("Logarithmic Scale")) {
			canvas.useLogScale(log.isSelected());
		}
		else if (arg.equals("Step")) {
			graph.step();
			canvas.redraw(graph.getPlotVals(), graph.getTestPlotVals());
			// Also repaints the component the graph keeps in its canvas field.
			graph.canvas.repaint();
		}
		else if (arg.equals("Step " + graph.getNumberOfIterations() + "X")) {
			graph.autoStep();
		}
		else if (arg.equals("Step To Target Error")) {
			graph.runUntilFinished();
		}
		else if (arg.equals("Stop")) {
			graph.stop();
		}
		else if (arg.equals("Initialize Parameters")) {
			graph.initializeParaValues();
			graph.setTotalErrorAfterInitialization();
			canvas.redraw(graph.getPlotVals(), graph.getTestPlotVals());
		}
		else if (arg.equals("Redraw")) {
			canvas.redraw(graph.getPlotVals(), graph.getTestPlotVals());
		}
		else if (arg.equals("Close")) {
			this.setVisible(false);
		}
		else if (arg.equals("Clear")) {
			this.clear();
		}
		else if (arg.equals("Print")) {
			try {
				// Any exception from the print path is reported on standard output instead of
				// reaching the event dispatcher.
				canvas.print(this);
			}
			catch (Exception d) {
				System.out.println("The print request failed: " + d);
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		String arg = e.getItem().toString();
		
		if (arg.equals("Logarithmic Scale")) {
			canvas.useLogScale(log.isSelected());
		}
	}

	/** Hides the plot window. */
	@Override
	public void windowClosing(WindowEvent e) {
		this.setVisible(false);
	}

	@Override
	public void windowActivated   (WindowEvent e) {}
	@Override
	public void windowClosed      (WindowEvent e) {}
	@Override
	public void windowDeactivated (WindowEvent e) {}
	@Override
	public void windowDeiconified (WindowEvent e) {}
	@Override
	public void windowIconified   (WindowEvent e) {}
	@Override
	public void windowOpened      (WindowEvent e) {}

	@Override
	public void componentResized(ComponentEvent e) {
		// resetSteps must refresh width_adjusted first, because PlotCanvas.paint computes xStep
		// from it before its own resetSteps call; otherwise the horizontal scale would use the old
		// width.
		canvas.resetSteps();
		repaint();
	}
	@Override
	public void componentHidden(ComponentEvent e) {}
	@Override
	public void componentMoved(ComponentEvent e) {}
	@Override
	public void componentShown(ComponentEvent e) {}
}
