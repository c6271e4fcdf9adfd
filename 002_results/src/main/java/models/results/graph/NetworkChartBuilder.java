/*
 * Builds line charts of three network measures (density, fit and stability) from the network
 * database. The two-argument createChart averages over all steps and plots each measure against
 * alpha for one beta and cost range. The three-argument createChart also fixes alpha and plots the
 * measures per time step. Each public method first builds its data with the matching createDataset
 * overload, then formats it with the matching private createChart. Errors are printed and rethrown
 * as RuntimeException, and the connection is closed in finally either way.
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

public class NetworkChartBuilder
{
    public NetworkChartBuilder()
    {

    }

    public JFreeChart createChart(String beta, String costrange)
    {
        XYDataset dataset = createDataset(beta, costrange);
        return createChart(beta, dataset);
    }

    public JFreeChart createChart(String beta, String alpha, String costrange)
    {
        XYDataset dataset = createDataset(beta, alpha, costrange);
        return createChart(beta, alpha, dataset);
    }

    /**
     * Chart for the per-alpha data: the x axis is alpha, and the range axis is unlabelled because
     * the three measures share it. Zero domain margins let the lines reach the plot edges.
     */
    private JFreeChart createChart(String beta, XYDataset dataset)
    {
        JFreeChart chart = ChartFactory.createXYLineChart(
                "Network measures for beta =" + beta,
                "alpha",
                "",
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
        domain.setLowerMargin(0.0);
        domain.setUpperMargin(0.0);

        plot.setDomainZeroBaselineVisible(true);
        plot.setRangeZeroBaselineVisible(true);

        return chart;
    }

    /**
     * Same layout as the per-alpha chart, but the title also names alpha and the x axis is time.
     */
    private JFreeChart createChart(String beta, String alpha, XYDataset dataset)
    {
        JFreeChart chart = ChartFactory.createXYLineChart(
                "Network measures for beta =" + beta + ", alpha=" + alpha,
                "time",
                "",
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
        domain.setLowerMargin(0.0);
        domain.setUpperMargin(0.0);

        plot.setDomainZeroBaselineVisible(true);
        plot.setRangeZeroBaselineVisible(true);

        return chart;
    }

    private XYDataset createDataset(String beta, String cost)
    {
        XYSeriesCollection seriesCollection = new XYSeriesCollection();
        Connection con = null;
        PreparedStatement statement = null;

        try {
            // A null connection fails at prepareStatement and surfaces as RuntimeException, like
            // any query error.
            con = DatabaseManagerPostgres.getInstance().getConnection("network", "gsim", "gsim1");

            String sql;
            ResultSet res;

            // numeric parameters are cast like a numeric literal would be
            sql = "Select alpha, avg(density) as density, avg(fit) as fit, avg(stability) as stability "
                    + "from avg_allsteps "
                    + "where beta=CAST(? AS numeric) and cost_range=? "
                    + "group by alpha order by alpha";

            // beta is bound as text, so the CAST turns it into numeric on the server before
            // comparing, and a non-numeric beta makes the query fail. cost_range is matched as
            // text. The result has one row per alpha, averaged over every row with that beta and
            // cost, in ascending alpha order.
            statement = con.prepareStatement(sql);
            statement.setString(1, beta);
            statement.setString(2, cost);

            System.out.println(sql);
            XYSeries densitySeries = new XYSeries("density");
            XYSeries fitSeries = new XYSeries("fit");
            XYSeries stabilitySeries = new XYSeries("stability");
            Double density, fit, stability, alpha;

            res = statement.executeQuery();
            while (res.next()) {
                // Each row adds one point with x equal to alpha to each of the three series, so
                // all three share the same x values.
                alpha = res.getDouble("alpha");
                density = res.getDouble("density");
                fit = res.getDouble("fit");
                stability = res.getDouble("stability");
                densitySeries.add(alpha, density);
                fitSeries.add(alpha, fit);
                stabilitySeries.add(alpha, stability);
            }

            // The order density, fit, stability fixes the series indices and the legend order.
            seriesCollection.addSeries(densitySeries);
            seriesCollection.addSeries(fitSeries);
            seriesCollection.addSeries(stabilitySeries);

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally
        {
            // This runs after success or failure. A close failure is only printed, so it neither
            // replaces the dataset nor masks the RuntimeException already thrown.
            if (con != null)
            {
                try
                {
                    con.close();
                } catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return seriesCollection;
    }

    private XYDataset createDataset(String beta, String alpha, String cost)
    {
        XYSeriesCollection seriesCollection = new XYSeriesCollection();
        Connection con = null;
        PreparedStatement statement = null;

        try {
            con = DatabaseManagerPostgres.getInstance().getConnection("network", "gsim", "gsim1");

            String sql;
            ResultSet res;

            // numeric parameters are cast like a numeric literal would be
            sql = "Select time, avg(density) as density, avg(fit) as fit, avg(stability) as stability "
                    + "from avg_perstep "
                    + "where beta=CAST(? AS numeric) and alpha=CAST(? AS numeric) and cost_range=? "
                    + "group by time order by time";

            // The binding is the same as in the per-alpha query, plus alpha, which is also cast to
            // numeric. The result has one row per time step from avg_perstep for that beta, alpha
            // and cost range.
            statement = con.prepareStatement(sql);
            statement.setString(1, beta);
            statement.setString(2, alpha);
            statement.setString(3, cost);

            System.out.println(sql);
            XYSeries densitySeries = new XYSeries("density");
            XYSeries fitSeries = new XYSeries("fit");
            XYSeries stabilitySeries = new XYSeries("stability");
            Double density, fit, stability;
            double time;

            res = statement.executeQuery();
            while (res.next()) {
                // time is read as an int and widened to double for the x value. The grouping gives
                // one point per step in each series.
                time = res.getInt("time");
                density = res.getDouble("density");
                fit = res.getDouble("fit");
                stability = res.getDouble("stability");
                densitySeries.add(time, density);
                fitSeries.add(time, fit);
                stabilitySeries.add(time, stability);
            }

            // The series are added in the same order as in the per-alpha dataset, so colours and
            // legend entries match across both chart kinds.
            seriesCollection.addSeries(densitySeries);
            seriesCollection.addSeries(fitSeries);
            seriesCollection.addSeries(stabilitySeries);

        } catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally
        {
            if (con != null)
            {
                try
                {
                    con.close();
                } catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return seriesCollection;
    }
}
