package SelbeRex.neural.elements;

import SelbeRex.graphToolKit.elements.Edge;
import SelbeRex.graphToolKit.elements.Node;
import SelbeRex.neural.BackPropagation;
import SelbeRex.neural.NeuralGraph;
import SelbeRex.neural.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Graph edge that carries a trainable parameter value. In solve mode its colour reflects that
 * value; otherwise it is drawn black.
 */
public class NeuralEdge extends Edge {

    /**
     * This NeuralEdge's initial assigned parameter value.
     */
    private double initialParaValue;

    /**
     * This NeuralEdge's current assigned parameter value.
     */
    private double currentParaValue;

    private int parameterIndex;


    /**
     * Constructs a new Edge with the given head, tail and graph. A new
     * NeuralEdge obtains it's initial parameter value based upon the
     * NeuralGraph's <code>initParamValue</code> and
     * <code>initParamType</code> global parameters.
     * (If the <code>initParamType</code> is true, then the initial
     * parameter value will be a random Double between the <code>-initParamBound
     * </code> and <code>initParamBound</code>. If the
     * <code>initParamType</code> is false, then the initial parameter value will be
     * set to <code>initParamValue</code>.)
     *
     * @param graph (Graph) This NeuralEdge's owner graph.
     * @param tail  (Node) The Node that is the tail of this NeuralEdge.
     * @param head  (Node) The Node that is the head of this NeuralEdge.
     */
    public NeuralEdge(NeuralGraph graph, Node tail, Node head)
    {
        super(graph, tail, head);
        if (graph.getInitParamType()) {
            // Math.random() is in [0, 1), so the value lies in [-bound, bound). For example, bound
            // 1 and random 0.25 give 2*0.25 - 1 = -0.5.
            double tempValue = 2*graph.getInitParamBound() * Math.random() - graph.getInitParamBound();
            initialParaValue = tempValue;
            currentParaValue = tempValue;
        } else {
            initialParaValue = graph.getInitParamValue();
            currentParaValue = graph.getInitParamValue();
        }
        this.edgeType = 5551;
        // Stays -1 until setParameterIndex assigns an index.
        this.parameterIndex = -1;
        // Runs after both parameter values are set, so a shown label displays the starting value.
        setLabel(graph.showParam);
    }


    /**
     * Getter method for initialParaValue.
     *
     * @return (double) Returns the initialParaValue.
     */
    public double getInitialParaValue()
    {
        return initialParaValue;
    }

    /**
     * Setter method for initialParaValue.
     *
     * @param value (double) The new initial parameter value.
     */
    public void setInitialParaValue(double value)
    {
        initialParaValue = value;
    }


    /**
     * Getter method for currentParaValue.
     *
     * @return (double) Returns the currentParaValue.
     */
    public double getCurrentParaValue()
    {
        return currentParaValue;
    }

    /**
     * Setter method for currentParaValue.
     *
     * @param value (double) The new current parameter value.
     */
    public void setCurrentParaValue(double value)
    {
        currentParaValue = value;
        // Refreshes the label so the displayed text follows the new value.
        setLabel(((NeuralGraph) graph).showParam);
    }


    /**
     * Setter method for parameterIndex.
     *
     * @param index (int) The new index value.
     */
    public void setParameterIndex(int index)
    {
        parameterIndex = index;
    }


    /**
     * Getter method for parameterIndex.
     *
     * @return (int) Returns the index of the parameter for this edge.
     */
    public int getParameterIndex()
    {
        return parameterIndex;
    }


    /**
     * Setter method for the edge label of this NeuralEdge.
     *
     * @param showParam (boolean) Represents whether or not the parameter
     *                  values should be displayed on the NeuralEdge.
     */
    public void setLabel(boolean showParam)
    {
        if (showParam) {
            setLabel(PlotCanvas.doubleToString(currentParaValue));
        } else {
            setLabel("");
        }
    }


    /**
     * In addition to the NeuralEdge drawing functionality, we change the edge
     * color to represent the edge parameter value.
     *
     * @param offscreen (Graphics) The graphics object to draw this NeuralEdge
     *                  to.
     * @param moving    (boolean) Represents whether or not this NeuralEdge
     *                  is being moved.
     */
    public void draw(Graphics offscreen, boolean moving)
    {
        if (graph.isInSolveMode()) {
            float r_comp = 1.0f, g_comp = 1.0f, b_comp = 1.0f;
            // The colour mapping below needs value in [0, 1], because Color(float, float, float)
            // throws for components outside that range. Low values shade towards red, 0.5 is white
            // and high values shade towards green. For example, value 0.25 gives (1, 0.5, 0.5).
            double value = BackPropagation.sigmoidFunction(currentParaValue * 0.5);

            if (value < 0.5) {
                g_comp = (float) (2.0 * value);
                b_comp = (float) (1.0 - (2.0 * (0.5 - value)));
            } else {
                r_comp = (float) (2.0 * (1.0 - value));
                b_comp = (float) (1.0 - (2.0 * (value - 0.5)));
            }
            // super.draw paints with this colour field, so it must be set before the call below.
            color = new Color(r_comp, g_comp, b_comp);
        } else {
            color = Color.black;
        }

        super.draw(offscreen, moving);
    }
}
