package SelbeRex.graphToolKit.elements;

import SelbeRex.graphToolKit.Graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * A directed edge of a graph, from its tail Node to its head Node, drawn as
 * a thick line with its label beside it.
 */
public class Edge {

    /**
     * This Edge's owner graph.
     */
    protected Graph graph;

    protected Node tail, head;

    /**
     * A code that subclasses set for their kind of edge.
     */
    public int edgeType;

    /**
     * The colour the line is drawn in.
     */
    protected Color color;

    private String label;

    /**
     * Constructs a black Edge with an empty label.
     *
     * @param graph (Graph) This Edge's owner graph.
     * @param tail  (Node) The Node this Edge starts at.
     * @param head  (Node) The Node this Edge ends at.
     */
    public Edge(Graph graph, Node tail, Node head)
    {
        this.graph = graph;
        this.tail = tail;
        this.head = head;
        color = Color.black;
        label = "";
    }

    public Node getTail()
    {
        return tail;
    }

    public Node getHead()
    {
        return head;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * Draws the line, and the label a third of the way from the tail, where
     * the labels of edges that share a tail stand apart.
     *
     * @param offscreen (Graphics) The graphics object to draw this Edge to.
     * @param moving    (boolean) Whether this Edge is being moved; it is
     *                  drawn the same either way.
     */
    public void draw(Graphics offscreen, boolean moving)
    {
        Graphics2D g = (Graphics2D) offscreen;
        Stroke stroke = g.getStroke();
        g.setColor(color);
        g.setStroke(new BasicStroke(3));
        g.drawLine((int) tail.pos.x, (int) tail.pos.y, (int) head.pos.x, (int) head.pos.y);
        g.setStroke(stroke);
        g.setColor(Color.black);
        g.drawString(label, (int) (tail.pos.x + (head.pos.x - tail.pos.x) / 3),
                (int) (tail.pos.y + (head.pos.y - tail.pos.y) / 3));
    }
}
