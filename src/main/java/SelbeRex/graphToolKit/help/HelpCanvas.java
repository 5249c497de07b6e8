package SelbeRex.graphToolKit.help;

import SelbeRex.graphToolKit.elements.Node;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

/**
 * Canvas for a legend: draws node shapes and edges the way the graph draws
 * them. Subclasses paint the legend with these methods. Each shape fills the
 * box of width w and height h whose left end is x and whose bottom is the
 * text baseline y.
 */
public class HelpCanvas extends Canvas {

    private boolean isAntiAliasingEnabled;

    public HelpCanvas(boolean isAntiAliasingEnabled)
    {
        this.isAntiAliasingEnabled = isAntiAliasingEnabled;
        setBackground(Color.lightGray);
    }

    public void drawDiamondNode(Graphics graphics, int x, int y, int w, int h, Color color,
                                boolean isBold, boolean moving)
    {
        Node.drawShape(antiAlias(graphics), Node.DIAMOND, x, y - h, w, h, color, isBold);
    }

    public void drawOvalNode(Graphics graphics, int x, int y, int w, int h, Color color,
                             boolean isBold, boolean moving)
    {
        Node.drawShape(antiAlias(graphics), Node.OVAL, x, y - h, w, h, color, isBold);
    }

    public void drawRectangleNode(Graphics graphics, int x, int y, int w, int h, Color color,
                                  boolean isBold, boolean moving)
    {
        Node.drawShape(antiAlias(graphics), Node.RECTANGLE, x, y - h, w, h, color, isBold);
    }

    /**
     * Draws a horizontal edge of length w, half a text line above the baseline y.
     *
     * @param isBold     (boolean) Whether the line is drawn thicker still.
     * @param isDirected (boolean) Whether an arrow head marks its right end.
     * @param isThick    (boolean) Whether the line is as thick as graph edges.
     */
    public void drawEdge(Graphics graphics, int x, int y, int w, Color color,
                         boolean isBold, boolean isDirected, boolean isThick)
    {
        Graphics2D g = antiAlias(graphics);
        Stroke stroke = g.getStroke();
        Color previous = g.getColor();
        y -= 5;
        g.setColor(color);
        g.setStroke(new BasicStroke(isBold ? 5 : isThick ? 3 : 1));
        g.drawLine(x, y, x + w, y);
        if (isDirected) {
            g.drawLine(x + w - 6, y - 5, x + w, y);
            g.drawLine(x + w - 6, y + 5, x + w, y);
        }
        g.setStroke(stroke);
        g.setColor(previous);
    }

    private Graphics2D antiAlias(Graphics graphics)
    {
        Graphics2D g = (Graphics2D) graphics;
        if (isAntiAliasingEnabled) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        return g;
    }
}
