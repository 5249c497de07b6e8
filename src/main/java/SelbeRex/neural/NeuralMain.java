package SelbeRex.neural;

import SelbeRex.graphToolKit.elements.Node;
import SelbeRex.neural.elements.NeuralEdge;
import SelbeRex.neural.elements.NeuralNode;
import SelbeRex.neural.help.NeuralHelpCanvas;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Starts the program: reads the training and test examples, builds a network
 * with one hidden layer for them and shows it beside the legend, with the
 * error plot in its own window.
 */
public class NeuralMain {

    /**
     * The number of nodes in the hidden layer.
     */
    public static final int HIDDEN_NODES = 3;

    public static void main(String[] args) throws IOException
    {
        if (args.length != 2) {
            System.out.println("Usage: java -jar neural.jar TRAIN.csv TEST.csv");
            return;
        }
        List<String> header = new ArrayList<String>();
        double[][] train = read(args[0], header);
        double[][] test = read(args[1], new ArrayList<String>());
        EventQueue.invokeLater(() -> start(header, train, test));
    }

    /**
     * Reads a file of examples: a header line of column names, then one
     * example a line, comma-separated numbers, the output last.
     *
     * @param path   (String) The file to read.
     * @param header (List) Receives the column names.
     * @return (double[][]) The examples, one array a line.
     */
    public static double[][] read(String path, List<String> header) throws IOException
    {
        List<String> lines = Files.readAllLines(Paths.get(path));
        for (String name : lines.get(0).split(",")) {
            header.add(name.trim());
        }
        List<double[]> examples = new ArrayList<double[]>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split(",");
            double[] example = new double[cells.length];
            for (int i = 0; i < cells.length; i++) {
                example[i] = Double.parseDouble(cells[i].trim());
            }
            examples.add(example);
        }
        return examples.toArray(new double[0][]);
    }

    /**
     * Builds the network and shows the main window and the plot window. Runs
     * on the event thread.
     *
     * @param header (List) The column names: the inputs, then the output.
     * @return (NeuralGraph) The network.
     */
    public static NeuralGraph start(List<String> header, double[][] train, double[][] test)
    {
        NeuralGraph graph = new NeuralGraph();
        graph.setSolveMode(true);
        graph.setExamples(train, test);

        List<NeuralNode> inputs = new ArrayList<NeuralNode>();
        for (String name : header.subList(0, header.size() - 1)) {
            inputs.add(addNode(graph, name, Node.DIAMOND, 80, inputs.size(), header.size() - 1));
        }
        List<NeuralNode> hidden = new ArrayList<NeuralNode>();
        for (int i = 0; i < HIDDEN_NODES; i++) {
            hidden.add(addNode(graph, "h" + (i + 1), Node.OVAL, 320, i, HIDDEN_NODES));
        }
        NeuralNode output = addNode(graph, header.get(header.size() - 1), Node.RECTANGLE, 560, 0, 1);
        for (NeuralNode h : hidden) {
            for (NeuralNode in : inputs) {
                connect(graph, in, h);
            }
            connect(graph, h, output);
        }
        for (Node node : graph.getNodes()) {
            NeuralNode n = (NeuralNode) node;
            n.setColoring(n.getNumParentNodes() != 0);
            n.setLabel(graph.showParam);
        }

        JFrame frame = new JFrame("Neural Network");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        graph.canvas.setPreferredSize(new Dimension(640, 480));
        NeuralHelpCanvas legend = new NeuralHelpCanvas(true);
        legend.setPreferredSize(new Dimension(400, 620));
        frame.getContentPane().add(graph.canvas, BorderLayout.CENTER);
        frame.getContentPane().add(legend, BorderLayout.EAST);
        JButton show = new JButton("Show Error Plot");
        JPanel buttons = new JPanel();
        buttons.add(show);
        frame.getContentPane().add(buttons, BorderLayout.SOUTH);
        frame.pack();
        frame.setVisible(true);

        PlotFrame plotFrame = new PlotFrame(graph);
        graph.setPlotFrame(plotFrame);
        plotFrame.setLocation(frame.getX() + frame.getWidth(), frame.getY());
        show.addActionListener(e -> plotFrame.open());
        return graph;
    }

    /**
     * Adds a node in column x, at place i of n spread down the canvas.
     */
    private static NeuralNode addNode(NeuralGraph graph, String name, int shape, int x, int i, int n)
    {
        NeuralNode node = new NeuralNode(graph);
        node.label[0] = name;
        node.shape = shape;
        node.pos.setLocation(x, 480.0 * (i + 1) / (n + 1));
        graph.addNode(node);
        return node;
    }

    private static void connect(NeuralGraph graph, NeuralNode tail, NeuralNode head)
    {
        graph.addEdge(new NeuralEdge(graph, tail, head));
        tail.addChild(head);
        head.addParent(tail);
    }
}
