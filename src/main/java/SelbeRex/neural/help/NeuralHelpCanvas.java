/*
 * Paints a fixed help legend: the three node shapes, then eleven edge swatches coloured from red
 * through white to green. Each swatch uses the same colour ramp that NeuralEdge.draw applies to a
 * sigmoid output. Its text gives the range of parameter values whose sigmoid falls nearest that
 * swatch.
 */
package SelbeRex.neural.help;

import SelbeRex.graphToolKit.help.HelpCanvas;

import java.awt.Color;
import java.awt.Graphics;
import java.text.DecimalFormat;

/*
    Legend for node shapes and edge colours
 */

public class NeuralHelpCanvas
        extends HelpCanvas {

    public NeuralHelpCanvas(boolean isAntiAliasingEnabled)
    {
        super(isAntiAliasingEnabled);
    }


    public void paint(Graphics graphics)
    {
        int x = 35;
        int y = 15;
        int w = 30;
        int h = 15;
        graphics.drawString("Legend for Nodes", x, y);

        y += 35;
        drawDiamondNode(graphics, x, y, w, h, Color.BLACK, false, false);
        graphics.drawString("Input Node (Diamond)", x + 50, y);

        y += 35;
        drawOvalNode(graphics, x, y, w, h, Color.BLACK, false, false);
        graphics.drawString("Hidden Layer Node (Oval)", x + 50, y);

        y += 35;
        drawRectangleNode(graphics, x, y, w, h, Color.BLACK, false, false);
        graphics.drawString("Output Node (Rectangle)", x + 50, y);

        y += 60;
        graphics.drawString("Legend for Edge Colouring in Solution Mode", x, y);

        double prevVal = 0.0;
        double nextVal = 0.0;
        DecimalFormat decFormat = new DecimalFormat("0.000");

        // Eleven swatches, i = 0..10, step through sigmoid outputs 0.0, 0.1, ..., 1.0.
        for (int i = 0; i <= 10; i++) {

            y += 35;

            double value = i * 0.1;
            prevVal = nextVal;
            // Inverse sigmoid of the point halfway to the next swatch; for example, i = 0 gives
            // -ln(19) ≈ -2.944. At i = 10 the log argument is negative, but that row prints only
            // prevVal.
            nextVal = -Math.log(1 / (value + 0.05) - 1);

            float r_comp = 1.0f, g_comp = 1.0f, b_comp = 1.0f;
  
            // Red and green fall linearly toward the ends, so i = 0 gives (1,0,0) red, i = 5 gives
            // white and i = 10 gives (0,1,0) green.
            if (value < 0.5) {
                g_comp = (float) (2.0 * value);
                b_comp = (float) (1.0 - (2.0 * (0.5 - value)));
            } else {
                r_comp = (float) (2.0 * (1.0 - value));
                b_comp = (float) (1.0 - (2.0 * (value - 0.5)));
            }

            Color color = new Color(r_comp, g_comp, b_comp);
            drawEdge(graphics, x, y, w, color, false, true, true);

            String interval;
            // The end rows have open-ended intervals, and each middle row spans from the previous
            // boundary to its own.
            if (i == 0) {
                interval = "x <= " + decFormat.format(nextVal);
            } else if (i == 10) {
                interval = "x > " + decFormat.format(prevVal);
            } else {
                interval = decFormat.format(prevVal) + " < x <= " +
                        decFormat.format(nextVal);
            }

            graphics.drawString("Edge with parameters " + interval,
                    x + 50, y);
        }
    }

}
