/*
 * Report scriptlet that, once the report has initialized, draws a fourteen-slice pie chart with
 * JFreeChart and stores it as an image in a report variable.
 */
package com.zenvovex.jrservlet.sample;

import java.awt.image.BufferedImage;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.DefaultPieDataset;

public class ChartScriptlet extends JRDefaultScriptlet {
    
    public ChartScriptlet() {
    }
    public void afterReportInit() throws JRScriptletException {
        DefaultPieDataset pieData = new DefaultPieDataset();
        
        // Values are weights, not percentages: they total 233.8, so "One" takes 43.2/233.8, about
        // 18.5 percent of the pie.
        pieData.setValue("One", new Double(43.2));
        pieData.setValue("Two", new Double(10.0));
        pieData.setValue("Three", new Double(27.5));
        pieData.setValue("Four", new Double(17.5));
        pieData.setValue("Five", new Double(11.0));
        pieData.setValue("Six", new Double(19.4));
        pieData.setValue("Seven", new Double(19.4));
        pieData.setValue("Eight", new Double(19.4));
        pieData.setValue("Nine", new Double(9.4));
        pieData.setValue("Ten", new Double(19.4));
        pieData.setValue("Eleven", new Double(9.4));
        pieData.setValue("Twelve", new Double(9.4));
        pieData.setValue("Thirteen", new Double(9.4));
        pieData.setValue("Fourteen", new Double(9.4));
        
        // The arguments after the dataset turn on the legend and tooltips and turn off URL
        // generation.
        JFreeChart chart = ChartFactory.createPieChart("Pie Chart Demo 4", pieData, true, true, false);
        BufferedImage image = chart.createBufferedImage(400, 400);
        
        // The report must declare a variable named ChartImage to receive the 400 by 400 image.
        this.setVariableValue("ChartImage", image);
    }
}
