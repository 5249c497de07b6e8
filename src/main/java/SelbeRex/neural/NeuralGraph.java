package SelbeRex.neural;

import SelbeRex.graphToolKit.Graph;
import SelbeRex.graphToolKit.elements.Edge;
import SelbeRex.graphToolKit.elements.Node;
import SelbeRex.neural.elements.NeuralEdge;
import SelbeRex.neural.elements.NeuralNode;
import SelbeRex.neural.intList.IntList;

import javax.swing.Timer;

/**
 * A neural network as a graph of NeuralNodes and NeuralEdges, with its
 * training and test examples, its settings and the points of the error plot.
 */
public class NeuralGraph extends Graph {

    /**
     * Whether edges and nodes show their parameter values.
     */
    public boolean showParam = true;

    /**
     * Parameters start random in [-initParamBound, initParamBound) when
     * initParamType is true, else at initParamValue.
     */
    private boolean initParamType = true;
    private double initParamBound = 1.0;
    private double initParamValue = 0.1;

    private int numberOfIterations = 100;
    private double learningRate = 0.5;
    private double targetError = 0.3;

    /**
     * Examples as BackPropagation reads them: the inputs, then the target.
     */
    private double[][] trainExamples = new double[0][];
    private double[][] testExamples = new double[0][];

    private int stepCount = 0;

    /**
     * Step counts in [0], total errors in hundredths in [1].
     */
    private IntList[] plotVals, testPlotVals;

    private PlotFrame plotFrame;

    /**
     * Runs one step of "Step NX" or "Step To Target Error" every few
     * milliseconds on the event thread, which also paints the plot.
     */
    private Timer timer = new Timer(10, e -> runStep());
    private int stepsLeft;
    private boolean untilTarget;

    public NeuralGraph()
    {
        clearPlotPts();
    }

    public void setExamples(double[][] train, double[][] test)
    {
        trainExamples = train;
        testExamples = test;
    }

    /**
     * Hands over the plot window whose buttons and plot a run updates.
     */
    public void setPlotFrame(PlotFrame frame)
    {
        plotFrame = frame;
    }

    public boolean getInitParamType()
    {
        return initParamType;
    }

    public double getInitParamBound()
    {
        return initParamBound;
    }

    public double getInitParamValue()
    {
        return initParamValue;
    }

    public int getNumberOfIterations()
    {
        return numberOfIterations;
    }

    public IntList[] getPlotVals()
    {
        return plotVals;
    }

    public IntList[] getTestPlotVals()
    {
        return testPlotVals;
    }

    /**
     * The total error of the training examples for the current parameters.
     */
    public double totalError()
    {
        return new BackPropagation(this).totalError(trainExamples);
    }

    public void clearPlotPts()
    {
        plotVals = new IntList[] {new IntList(), new IntList()};
        testPlotVals = new IntList[] {new IntList(), new IntList()};
    }

    /**
     * One backpropagation step over the training examples. The training and
     * test errors are plotted at the new step count.
     */
    public void step()
    {
        new BackPropagation(this).train(trainExamples, learningRate);
        stepCount++;
        plotTotalErrors();
        canvas.repaint();
    }

    /**
     * Starts getNumberOfIterations() steps.
     */
    public void autoStep()
    {
        startRun(numberOfIterations, false);
    }

    /**
     * Starts stepping until the training error is at or below the target error.
     */
    public void runUntilFinished()
    {
        startRun(0, true);
    }

    /**
     * Ends a run and gives the buttons back.
     */
    public void stop()
    {
        timer.stop();
        plotFrame.auto.setEnabled(true);
        plotFrame.run.setEnabled(true);
        plotFrame.stop.setEnabled(false);
    }

    /**
     * Gives every node and edge a fresh parameter by the rule of their constructors.
     */
    public void initializeParaValues()
    {
        for (Node node : nodes) {
            NeuralNode n = (NeuralNode) node;
            double value = startingValue();
            n.setInitialParaValue(value);
            n.setCurrentParaValue(value);
        }
        for (Edge edge : edges) {
            NeuralEdge e = (NeuralEdge) edge;
            double value = startingValue();
            e.setInitialParaValue(value);
            e.setCurrentParaValue(value);
        }
        canvas.repaint();
    }

    /**
     * Plots the errors of the new parameters at the current step count.
     */
    public void setTotalErrorAfterInitialization()
    {
        plotTotalErrors();
    }

    private double startingValue()
    {
        if (initParamType) {
            return 2 * initParamBound * Math.random() - initParamBound;
        }
        return initParamValue;
    }

    private void plotTotalErrors()
    {
        BackPropagation backPropagation = new BackPropagation(this);
        plotVals[0].add(stepCount);
        plotVals[1].add((int) (100.0 * backPropagation.totalError(trainExamples)));
        testPlotVals[0].add(stepCount);
        testPlotVals[1].add((int) (100.0 * backPropagation.totalError(testExamples)));
    }

    private void startRun(int steps, boolean toTarget)
    {
        stepsLeft = steps;
        untilTarget = toTarget;
        plotFrame.auto.setEnabled(false);
        plotFrame.run.setEnabled(false);
        plotFrame.stop.setEnabled(true);
        timer.start();
    }

    private void runStep()
    {
        step();
        plotFrame.repaint();
        stepsLeft--;
        if (untilTarget ? totalError() <= targetError : stepsLeft <= 0) {
            stop();
        }
    }
}
