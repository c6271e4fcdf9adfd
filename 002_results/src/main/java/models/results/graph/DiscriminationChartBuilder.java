/*
 * Builds a line chart of smoothed hiring rates for the runs of one simulation. createChart(ns)
 * first builds the data through createDataset, which queries the discrimination database and fills
 * a purple and a green series. It then wraps that data in a pannable XY line chart titled with the
 * ns as given. Any connection or query error, including a null ns or a null connection, is printed
 * and rethrown as RuntimeException.
 */
package models.results.graph;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import models.results.common.DatabaseManagerPostgres;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class DiscriminationChartBuilder
{
    public JFreeChart createChart(String ns)
    {
        XYDataset dataset = createDataset(ns);
        return createChart(ns, dataset);
    }

    private JFreeChart createChart(String id, XYDataset dataset)
    {
        JFreeChart chart = ChartFactory.createXYLineChart("Hiring rates in simulation " + id,
                "time",
                "rate",
                dataset,
                PlotOrientation.VERTICAL,
                true, // legend?
                true, // tooltips?
                false // URLs?
        );

        
        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setDomainPannable(true);
        plot.setRangePannable(true);
        ValueAxis domain = plot.getDomainAxis();
        // Zero margins make the lines start and end at the plot edges, and the zero baselines mark
        // both axes at 0.
        domain.setLowerMargin(0.0);
        domain.setUpperMargin(0.0);

        plot.setDomainZeroBaselineVisible(true);
        plot.setRangeZeroBaselineVisible(true);

        return chart;
    }

    private XYDataset createDataset(String ns)
    {
        XYSeriesCollection seriesCollection = new XYSeriesCollection();
        Connection con = null;
        PreparedStatement statement = null;
        
        try
        {
            con = DatabaseManagerPostgres.getInstance().getConnection("discrimination", "gsim", "gsim1");
            
            String sql;
            ResultSet res;

            // drop the last character so the LIKE matches every run of the simulation
            if (ns.length() > 1)
            {
                ns = ns.substring(0,ns.length()-1);
            }
            // The self-join gives each T1 row from time 10 on the average over its own run's rows
            // from T1.time-10 to T1.time, an 11-step trailing window. Grouping by T1.time then
            // averages across all matching runs. At time 10, for instance, rows 0 through 10 of
            // every run are averaged.
            sql = "SELECT T1.time, avg(T2.\"hiredRateGreen\") as green, " + 
                        "avg(T2.\"hiredRatePurple\") as purple " + 
                    "FROM rate T1, rate T2 " +
                    "where T1.ns like ? and T2.ns = T1.ns " +
                            "and T1.time>9 and T2.time between T1.time-10 AND T1.time " +
                    "group by T1.time order by time";
            
            XYSeries purpleSeries = new XYSeries("purple");
            XYSeries greenSeries = new XYSeries("green");

            statement = con.prepareStatement(sql);
            statement.setString(1, ns + "%");
            res = statement.executeQuery();
            while (res.next())
            {
                // time is read as an int and widened to double for the x value. Both series get
                // exactly one point per grouped time.
                double time = res.getInt("time");
                double purple = res.getDouble("purple");
                double green = res.getDouble("green");
                purpleSeries.add(time, purple);
                greenSeries.add(time, green);
            }
            // Purple is added before green, so purple is series 0 in the collection and comes
            // first in the legend.
            seriesCollection.addSeries(purpleSeries);
            seriesCollection.addSeries(greenSeries);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally
        {
            // This runs after success or failure. A failure to close is only printed, so it
            // neither replaces the dataset nor masks the RuntimeException already thrown.
            if (con != null)
            {
                try
                {
                    con.close();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return seriesCollection;
    }
}
