package SelbeRex.graphToolKit.elements;

import SelbeRex.graphToolKit.Graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * A node of a graph, drawn as a shape around its label lines. Subclasses
 * measure and place the labels.
 */
public abstract class Node {

    /**
     * Codes for shape.
     */
    public static final int OVAL = 1111;
    public static final int RECTANGLE = 1112;
    public static final int DIAMOND = 1113;

    /**
     * This Node's owner graph.
     */
    protected Graph graph;

    /**
     * The shape this Node is drawn as.
     */
    public int shape;

    /**
     * Pixels added to the label width and height.
     */
    protected int wPad, hPad;

    /**
     * The label lines: label[0] is the name, label[1] a second line.
     */
    public String[] label;

    /**
     * A bold Node is filled with its colour, any other is filled white.
     */
    protected boolean isBold;

    /**
     * The colour of the outline, and of the fill when bold.
     */
    protected Color color;

    /**
     * The centre of this Node on the canvas.
     */
    public Point2D.Double pos;

    /**
     * The size set by updateSize.
     */
    protected int width, height;

    /**
     * This Node's index in its graph.
     */
    public int index;

    /**
     * Constructs a black Node with empty labels.
     *
     * @param graph (Graph) This Node's owner graph.
     */
    public Node(Graph graph)
    {
        this.graph = graph;
        shape = OVAL;
        label = new String[] {"", ""};
        color = Color.black;
        pos = new Point2D.Double();
        index = -1;
    }

    /**
     * Sets width and height to fit the current labels.
     */
    public void updateSize()
    {
        width = getWidth();
        height = getHeight();
    }

    protected abstract int getWidth();

    protected abstract int getHeight();

    protected abstract void drawLabel(Graphics offscreen);

    /**
     * Draws this Node's shape centred on pos, then its labels.
     *
     * @param offscreen (Graphics) The graphics object to draw this Node to.
     * @param moving    (boolean) Whether this Node is being moved; it is
     *                  drawn the same either way.
     */
    public void draw(Graphics offscreen, boolean moving)
    {
        // A diamond twice the label's size has room for the label inside.
        int w = shape == DIAMOND ? 2 * width : width;
        int h = shape == DIAMOND ? 2 * height : height;
        drawShape(offscreen, shape, (int) pos.x - w / 2, (int) pos.y - h / 2, w, h, color, isBold);
        drawLabel(offscreen);
    }

    /**
     * Draws a node shape in the given box with a thick outline.
     *
     * @param graphics (Graphics) The graphics object to draw to.
     * @param shape    (int) OVAL, RECTANGLE or DIAMOND.
     * @param color    (Color) The outline colour, and the fill when bold.
     * @param isBold   (boolean) Whether the shape is filled with the colour.
     */
    public static void drawShape(Graphics graphics, int shape, int x, int y, int w, int h,
                                 Color color, boolean isBold)
    {
        Shape s;
        if (shape == DIAMOND) {
            s = new Polygon(new int[] {x + w / 2, x + w, x + w / 2, x},
                    new int[] {y, y + h / 2, y + h, y + h / 2}, 4);
        } else if (shape == RECTANGLE) {
            s = new Rectangle(x, y, w, h);
        } else {
            s = new Ellipse2D.Double(x, y, w, h);
        }
        Graphics2D g = (Graphics2D) graphics;
        Stroke stroke = g.getStroke();
        Color previous = g.getColor();
        g.setColor(isBold ? color : Color.white);
        g.fill(s);
        g.setColor(color);
        g.setStroke(new BasicStroke(3));
        g.draw(s);
        g.setStroke(stroke);
        g.setColor(previous);
    }
}
