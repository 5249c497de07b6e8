package SelbeRex.neural.elements;

import SelbeRex.graphToolKit.elements.Node;
import SelbeRex.neural.BackPropagation;
import SelbeRex.neural.NeuralGraph;
import SelbeRex.neural.PlotCanvas;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;

/**
 * Visual representation of a neuron in a neural network. A NeuralNode carries
 * two labels: the node name and, optionally, its parameter value. This object
 * is an inherited node of graphToolKit.elements.Node
 */
public class NeuralNode
        extends Node {

    /**
     * Codes for functionType. A new node starts as SIGMOID.
     */
    public static final int SIGMOID = 0;
    public static final int LINEAR = 1;
    public static final int TANH = 2;
    public static final int EXP = 3;

    /**
     * Stores this NeuralNode's parent Nodes.
     */
    private ArrayList<Node> parents;

    /**
     * Stores this NeuralNode's children Nodes.
     */
    private ArrayList<Node> children;

    /**
     * This NeuralNode's initial assigned parameter value.
     */
    private double initialParaValue;

    /**
     * This NeuralNode's current assigned parameter value.
     */
    private double currentParaValue;

    /**
     * This node's associated parameter index.
     */
    private int parameterIndex;

    /**
     * Boolean representing the colouring of this NeuralNode.
     */
    private boolean coloring;

    /**
     * the function type of a node.
     */
    public int functionType;

    /**
     * the error of the node during the back propagation stage.
     * double[0]: delta
     * double[1]-double[n]: dError/dweight of its incoming edges
     */
    public double[] currentError;

    /**
     * the value of the output function of the node
     */
    private double currOutput;


    /**
     * Constructs a new NeuralNode with default width and height padding values
     * (e.g. 10). A new NeuralNode obtains it's initial parameter value based
     * upon the NeuralGraph's <code>initParamValue</code> and
     * <code>initParamType</code> global parameters. (If the
     * <code>initParamType</code> is true, then the initial parameter value will be
     * a random Double between the <code>-initParamBound</code> and
     * <code>initParamBound</code>. If the <code>initParamType</code> is false, then
     * the initial parameter value will be set to <code>initParamValue</code>.)
     *
     * @param graph (Graph) This NeuralNode's owner graph.
     */
    public NeuralNode(NeuralGraph graph)
    {
        super(graph);
        shape = OVAL;

        // Pixel padding added to the label width and height in getWidth and getHeight.
        wPad = 10;
        hPad = 10;
        parents = new ArrayList<Node>(5);
        children = new ArrayList<Node>(5);

        if (graph.getInitParamType()) {
            // Same range as for edges: uniform in [-bound, bound).
            double tempValue = 2*graph.getInitParamBound() * Math.random() - graph.getInitParamBound();
            initialParaValue = tempValue;
            currentParaValue = tempValue;
        } else {
            initialParaValue = graph.getInitParamValue();
            currentParaValue = graph.getInitParamValue();
        }
        // Stays -1 until setParameterIndex assigns an index.
        this.parameterIndex = -1;
        // Off by default, so the node is drawn black even in solve mode until setColoring(true).
        this.coloring = false;
        functionType = NeuralNode.SIGMOID;
        // Null until something assigns it. Readers of this public field must handle null.
        currentError = null;
        currOutput = 0.0;
    }

    /**
     * get the current output value of the node
     */
    public double getOutputValue() {
        return currOutput;
    }

    public void setOutputValue(double out) {
        currOutput = out;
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
        // Refreshes the parameter label, which also resizes the node.
        setLabel(((NeuralGraph) graph).showParam);
    }


    /**
     * Getter method for parents.
     *
     * @return (ArrayList) Returns this NeuralNode's parents.
     */
    public ArrayList<Node> getParentNodes()
    {
        // Returns the live list, not a copy. Changes made by the caller alter this node's parents.
        return parents;
    }


    /**
     * Getter method for children.
     *
     * @return (ArrayList) Returns this NeuralNode's children.
     */
    public ArrayList<Node> getChildrenNodes()
    {
        return children;
    }


    /**
     * Getter method for the number of parents.
     *
     * @return (int) The number of parent Nodes.
     */
    public int getNumParentNodes()
    {
        return parents.size();
    }


    /**
     * Getter method for the number of children.
     *
     * @return (int) The number of children Nodes.
     */
    public int getNumChildrenNodes()
    {
        return children.size();
    }


    /**
     * Adds a new parent Node to this NeuralNode's parents.
     *
     * @param node (Node) New parent to be added.
     */
    public void addParent(Node node)
    {
        // Duplicates are ignored. contains() compares with equals() and scans the whole list.
        if (!parents.contains(node)) {
            parents.add(node);
        }
    }


    /**
     * Adds a new child Node to this NeuralNode's children.
     *
     * @param node (Node) New child to be added.
     */
    public void addChild(Node node)
    {
        if (!children.contains(node)) {
            children.add(node);
        }
    }


    /**
     * Removes a parent Node from this NeuralNode's parents. This function
     * utilizes the ArrayList.remove(Object) method.
     *
     * @param node (Node) Parent to be removed.
     */
    public void removeParent(Node node)
    {
        // No effect when the node is absent. addParent never stores duplicates, so at most one
        // entry is removed.
        parents.remove(node);
    }


    /**
     * Removes a child Node from this NeuralNode's children. This function
     * utilizes the ArrayList.remove(Object) method.
     *
     * @param node (Node) Child to be removed.
     */
    public void removeChild(Node node)
    {
        children.remove(node);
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
     * @return (int) Returns the index of the parameter for this node.
     */
    public int getParameterIndex()
    {
        return parameterIndex;
    }


    /**
     * Setter method for coloring.
     *
     * @param value (boolean) The new value for coloring.
     */
    public void setColoring(boolean value)
    {
        coloring = value;
    }


    /**
     * Setter method for the parameter label of this NeuralNode.
     *
     * @param showParam (boolean) Represents whether or not the parameter
     *                  values should be displayed on the NeuralNode.
     */
    public void setLabel(boolean showParam)
    {
        // Nodes without parents never show a parameter label, only their name.
        if (showParam && parents.size() != 0) {
            label[1] = PlotCanvas.doubleToString(currentParaValue);
        } else {
            label[1] = "";
        }

        // Width and height depend on label[1], so the size must be recomputed after every label
        // change.
        updateSize();
    }


    /**
     * Return the width needed to fit both label lines.
     *
     * @return The width of the widest label line plus padding.
     */
    protected int getWidth()
    {
        // With no parameter label the width is label[0] plus padding. Otherwise it is the wider of
        // the two lines, where an empty or null line counts as 0.
        FontMetrics fm = graph.canvas.getFontMetrics();
        int width1;
        int width2;

        // guard against missing labels
        try {
            if (label[1].equals("")) {
                return fm.stringWidth(label[0]) + wPad;
            } else {
                if ((label[0] == null) || (label[0].equals("")))
                    width1 = 0;
                else
                    width1 = fm.stringWidth(label[0]) + wPad;

                if ((label[1] == null) || (label[1].equals("")))
                    width2 = 0;
                else
                    width2 = fm.stringWidth(label[1]) + wPad;

                return Math.max(width1, width2);
            }
        } catch (Exception e) {
            // Any exception, such as a null label[1] in the first test, logs both labels and falls
            // back to width 10.
            System.out.println("" + label[0] + ", " + label[1]);
            return 10; // exception
        }
    }


    /**
     * Return the height needed to fit the label lines.
     *
     * @return The height of one line, doubled when the parameter label is shown.
     */
    protected int getHeight()
    {
        // One line of text plus padding, doubled when a parameter label is shown. For example,
        // font height 15 and hPad 10 give 25, or 50 with two lines.
        int height = graph.canvas.getFontMetrics().getHeight() + hPad;
        if (!label[1].equals(""))
            height = 2 * height;

        return height;
    }


    /**
     * In addition to the NeuralNode drawing functionality, we change the
     * color as the current parameter value changes.
     *
     * @param offscreen (Graphics) The graphics object to draw this NeuralNode
     *                  to.
     * @param moving    (boolean) Represents whether or not this NeuralNode
     *                  is being moved.
     */
    public void draw(Graphics offscreen, boolean moving)
    {
        // Both conditions must hold. Solve mode alone leaves the node black.
        if (graph.isInSolveMode() && coloring) {
            float r_comp = 1.0f, g_comp = 1.0f, b_comp = 1.0f;
            // Same mapping as NeuralEdge.draw: low values red, 0.5 white, high values green.
            double value = BackPropagation.sigmoidFunction(currentParaValue * 0.5);

            if (value < 0.5) {
                g_comp = (float) (2.0 * value);
                b_comp = (float) (1.0 - (2.0 * (0.5 - value)));
            } else {
                r_comp = (float) (2.0 * (1.0 - value));
                b_comp = (float) (1.0 - (2.0 * (value - 0.5)));
            }

            color = new Color(r_comp, g_comp, b_comp);
        } else {
            color = Color.black;
        }

        super.draw(offscreen, moving);
    }


    /**
     * In addition to the NeuralNode drawing functionality, we need to
     * draw additional information labels attached to the NeuralNode.
     *
     * @param offscreen (Graphics) The graphics object to draw this
     *                  NeuralNode's label to.
     */
    protected void drawLabel(Graphics offscreen)
    {
        // Each line is centered horizontally on the node position; with two
        // lines, they are placed in the upper and lower halves of the node.
        FontMetrics fm = graph.canvas.getFontMetrics();

        int h = fm.getAscent();
        // Subtracting wPad again below leaves the bare string width. Shifting left by half of it
        // centres the text on pos.x.
        int width1 = fm.stringWidth(label[0]) + wPad;
        int width2 = fm.stringWidth(label[1]) + wPad;

        if (isBold && color == Color.black) {
            offscreen.setColor(Color.white);
        } else {
            offscreen.setColor(Color.black);
        }

        // A single line sits at pos.y + ascent/2, roughly centred vertically.
        if (label[1].equals("")) {
            offscreen.drawString(label[0],
                    (int) pos.x - (width1 - wPad) / 2,
                    (int) pos.y + h / 2);
        } else {
            // Two lines are offset up and down by a quarter of the text height. For example,
            // height 50 and hPad 10 give offsets of -10 and +10.
            offscreen.drawString(label[0],
                    (int) pos.x - (width1 - wPad) / 2,
                    (int) pos.y - (height - hPad) / 4 + h / 2);
            offscreen.drawString(label[1],
                    (int) pos.x - (width2 - wPad) / 2,
                    (int) pos.y + (height - hPad) / 4 + h / 2);
        }
    }

    /**
     * Override of the toString function.  Returns a String containing the
     * index of this NeuralNode in the graph and the Node's Label in the format
     * "index: Label[0]".
     *
     * @return (String) A String representing this NeuralNode.
     */
    public String toString()
    {
        return "" + index + ": " + label[0];
    }
}
