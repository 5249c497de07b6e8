package SelbeRex.neural;

import SelbeRex.graphToolKit.elements.Edge;
import SelbeRex.graphToolKit.elements.Node;
import SelbeRex.neural.elements.NeuralEdge;
import SelbeRex.neural.elements.NeuralNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Backpropagation over the nodes of a NeuralGraph. The graph holds its nodes
 * in layer order, the input nodes (those without parents) first and the
 * output node last. An example is an array of numbers: one for each input
 * node, in order, then the target output. The error of an example is
 * 0.5 * (output - target)^2.
 */
public class BackPropagation {

    private ArrayList<NeuralNode> nodes;

    /**
     * For each node, the edge from each of its parents, in parent order.
     */
    private HashMap<NeuralNode, NeuralEdge[]> incoming;

    public BackPropagation(NeuralGraph graph)
    {
        nodes = new ArrayList<NeuralNode>();
        incoming = new HashMap<NeuralNode, NeuralEdge[]>();
        for (Node node : graph.getNodes()) {
            NeuralNode n = (NeuralNode) node;
            nodes.add(n);
            incoming.put(n, new NeuralEdge[n.getNumParentNodes()]);
        }
        for (Edge edge : graph.getEdges()) {
            NeuralNode head = (NeuralNode) edge.getHead();
            incoming.get(head)[head.getParentNodes().indexOf(edge.getTail())] = (NeuralEdge) edge;
        }
    }

    public static double sigmoidFunction(double x)
    {
        return 1.0 / (1.0 + Math.exp(-x));
    }

    /**
     * Sets the output of every node for one example. A node with parents
     * outputs its function of its parameter plus the weighted outputs of its
     * parents.
     *
     * @param example (double[]) The example.
     * @return (double) The output of the output node.
     */
    public double forward(double[] example)
    {
        int input = 0;
        for (NeuralNode n : nodes) {
            if (n.getNumParentNodes() == 0) {
                n.setOutputValue(example[input++]);
                continue;
            }
            double net = n.getCurrentParaValue();
            NeuralEdge[] in = incoming.get(n);
            for (int k = 0; k < in.length; k++) {
                net += in[k].getCurrentParaValue() * parent(n, k).getOutputValue();
            }
            switch (n.functionType) {
                case NeuralNode.LINEAR: n.setOutputValue(net); break;
                case NeuralNode.TANH:   n.setOutputValue(Math.tanh(net)); break;
                case NeuralNode.EXP:    n.setOutputValue(Math.exp(net)); break;
                default:                n.setOutputValue(sigmoidFunction(net));
            }
        }
        return nodes.get(nodes.size() - 1).getOutputValue();
    }

    /**
     * Fills currentError of every node with parents for the example that
     * forward last ran: [0] the delta, dError/dnet, which is also dError by
     * the node's parameter, and [k] dError/dweight of the edge from parent k.
     *
     * @param target (double) The example's target output.
     */
    public void backward(double target)
    {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            NeuralNode n = nodes.get(i);
            if (n.getNumParentNodes() == 0) {
                continue;
            }
            double out = n.getOutputValue();
            double sum = 0.0;
            if (n.getNumChildrenNodes() == 0) {
                sum = out - target;
            }
            for (Node c : n.getChildrenNodes()) {
                NeuralNode child = (NeuralNode) c;
                sum += child.currentError[0]
                        * incoming.get(child)[child.getParentNodes().indexOf(n)].getCurrentParaValue();
            }
            double slope;
            switch (n.functionType) {
                case NeuralNode.LINEAR: slope = 1.0; break;
                case NeuralNode.TANH:   slope = 1.0 - out * out; break;
                case NeuralNode.EXP:    slope = out; break;
                default:                slope = out * (1.0 - out);
            }
            n.currentError = new double[n.getNumParentNodes() + 1];
            n.currentError[0] = sum * slope;
            for (int k = 0; k < n.getNumParentNodes(); k++) {
                n.currentError[k + 1] = n.currentError[0] * parent(n, k).getOutputValue();
            }
        }
    }

    /**
     * Moves every weight and node parameter against its gradient in currentError.
     *
     * @param rate (double) The learning rate.
     */
    public void update(double rate)
    {
        for (NeuralNode n : nodes) {
            NeuralEdge[] in = incoming.get(n);
            if (in.length == 0) {
                continue;
            }
            n.setCurrentParaValue(n.getCurrentParaValue() - rate * n.currentError[0]);
            for (int k = 0; k < in.length; k++) {
                in[k].setCurrentParaValue(in[k].getCurrentParaValue() - rate * n.currentError[k + 1]);
            }
        }
    }

    /**
     * One backpropagation step: forward, backward and update for each example in turn.
     */
    public void train(double[][] examples, double rate)
    {
        for (double[] example : examples) {
            forward(example);
            backward(example[example.length - 1]);
            update(rate);
        }
    }

    /**
     * The sum of the errors of the examples.
     */
    public double totalError(double[][] examples)
    {
        double sum = 0.0;
        for (double[] example : examples) {
            double diff = forward(example) - example[example.length - 1];
            sum += 0.5 * diff * diff;
        }
        return sum;
    }

    private static NeuralNode parent(NeuralNode n, int k)
    {
        return (NeuralNode) n.getParentNodes().get(k);
    }
}
