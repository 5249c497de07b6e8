package SelbeRex.graphToolKit;

import SelbeRex.graphToolKit.elements.Edge;
import SelbeRex.graphToolKit.elements.Node;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

/**
 * Canvas that paints a graph: its edges first, then its nodes over them.
 */
public class GraphCanvas extends Canvas {

    private Graph graph;

    public GraphCanvas(Graph graph)
    {
        this.graph = graph;
        // Light grey, so that white elements stay visible.
        setBackground(Color.lightGray);
        setFont(new Font("SansSerif", Font.PLAIN, 12));
    }

    /**
     * Return the metrics of this canvas's font, which node sizes are measured in.
     *
     * @return (FontMetrics) The metrics of the canvas font.
     */
    public FontMetrics getFontMetrics()
    {
        return getFontMetrics(getFont());
    }

    public void update(Graphics graphics)
    {
        paint(graphics);
    }

    /**
     * Draws the graph off screen, then copies it, so a repaint doesn't flicker.
     *
     * @param graphics (Graphics) The graphics object to draw to.
     */
    public void paint(Graphics graphics)
    {
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        Image image = createImage(w, h);
        Graphics offscreen = image.getGraphics();
        ((Graphics2D) offscreen).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        offscreen.setFont(getFont());
        offscreen.setColor(getBackground());
        offscreen.fillRect(0, 0, w, h);
        for (Edge edge : graph.getEdges()) {
            edge.draw(offscreen, false);
        }
        for (Node node : graph.getNodes()) {
            node.draw(offscreen, false);
        }
        offscreen.dispose();
        graphics.drawImage(image, 0, 0, this);
    }
}
