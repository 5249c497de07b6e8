package SelbeRex.graphToolKit;

import SelbeRex.graphToolKit.elements.Edge;
import SelbeRex.graphToolKit.elements.Node;

import java.util.ArrayList;

/**
 * A graph of nodes and edges, drawn on its own canvas. In solve mode the
 * elements may colour themselves by their values.
 */
public class Graph {

    /**
     * The canvas this graph is drawn on.
     */
    public GraphCanvas canvas;

    /**
     * The nodes, in the order they were added.
     */
    protected ArrayList<Node> nodes;

    /**
     * The edges, in the order they were added.
     */
    protected ArrayList<Edge> edges;

    private boolean solveMode;

    /**
     * Constructs an empty graph with a new canvas.
     */
    public Graph()
    {
        nodes = new ArrayList<Node>();
        edges = new ArrayList<Edge>();
        canvas = new GraphCanvas(this);
    }

    /**
     * Adds a node and gives it its index in this graph.
     *
     * @param node (Node) The node to be added.
     */
    public void addNode(Node node)
    {
        node.index = nodes.size();
        nodes.add(node);
    }

    /**
     * Adds an edge.
     *
     * @param edge (Edge) The edge to be added.
     */
    public void addEdge(Edge edge)
    {
        edges.add(edge);
    }

    public ArrayList<Node> getNodes()
    {
        return nodes;
    }

    public ArrayList<Edge> getEdges()
    {
        return edges;
    }

    public boolean isInSolveMode()
    {
        return solveMode;
    }

    public void setSolveMode(boolean value)
    {
        solveMode = value;
    }
}
