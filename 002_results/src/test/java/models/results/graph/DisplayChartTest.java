/*
 * Checks that the DisplayChart servlet answers a PNG with a plotted line for the gp, network and
 * discrimination models. Each test first writes rows into the named database through
 * ServletCall.sql. Then chart runs the servlet on a query string and decodes its answer, and
 * assertLineDrawn counts the reddish pixels in the image. A finally block deletes the written rows
 * even when an assertion fails, and RUN marks every row so that a test reads and deletes only its
 * own process's rows.
 */
package models.results.graph;

import static models.results.ServletCall.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import models.results.ServletCall;

import org.junit.Test;

public class DisplayChartTest
{
    // part of the simulation ids, costs and chart file names, so that parallel builds share neither rows nor files
    private static final long RUN = ProcessHandle.current().pid();

    @Test
    public void gpChartsShowTheStoredRunsOfBothPaymentModes() throws Exception
    {
        // one capitation (fee 0) and one fee-for-service run with 2 doctors and 3 patients each
        String cap = "RL-" + RUN + "_junit002_cap", ffs = "RL-" + RUN + "_junit002_ffs";
        // A two-row inline table that each insert below joins with, so one statement writes the
        // rows of both runs.
        String runs = "(VALUES ('" + cap + "', 0), ('" + ffs + "', 10)) AS r(simid, fee)";
        // generate_series(0, 14, 7) gives steps 0, 7 and 14, and integer t / 7 gives 0, 1 and 2.
        // So doctor d1 has effort 1, 2, 3 and waiting list 5, 4, 3, and patient p1 has utility 0,
        // -7, -14. The condition_treatment id -RUN - fee differs between the runs: with RUN 1234
        // it is -1234 for capitation and -1244 for fee-for-service.
        sql("gp_model_2", "INSERT INTO doctor (simid, name) SELECT simid, 'd' || n FROM " + runs + ", generate_series(1, 2) n",
                "INSERT INTO patient (simid, name) SELECT simid, 'p' || n FROM " + runs + ", generate_series(1, 3) n",
                "INSERT INTO fees (simid, treatmentname, fee) SELECT simid, 't', fee FROM " + runs,
                "INSERT INTO condition_treatment (id, simid, p_certainty) SELECT -" + RUN + " - fee, simid, 0.5 FROM " + runs,
                "INSERT INTO rt_doctor (simid, name, time, baseeffort, waitinglist, referralcount, nothingcount, treatmentcount) "
                        + "SELECT simid, 'd1', t, 1 + t / 7, 5 - t / 7, 1 + t / 7, 2, 3 FROM " + runs + ", generate_series(0, 14, 7) t",
                "INSERT INTO rt_patient (simid, name, time, utility) SELECT simid, 'p1', t, -t FROM " + runs + ", generate_series(0, 14, 7) t");
        try
        {
            // Eight requests, four dimensions for each payment mode; net_size and grouping carry
            // the same RUN and junit002 parts as the inserted simids.
            for (String paymentMode : new String[] { "capitation", "ffs" })
                for (String dim : new String[] { "wait", "effort", "referrals", "welfare" })
                    assertLineDrawn(dim + " " + paymentMode, chart("model=gp&dim=" + dim + "&choice_mode=rl&payment_mode=" + paymentMode
                            + "&doctors=2&patients=3&net_size=" + RUN + "&grouping=junit002"));
        }
        finally
        {
            for (String table : new String[] { "doctor", "patient", "fees", "condition_treatment", "rt_doctor", "rt_patient" })
                sql("gp_model_2", "DELETE FROM " + table + " WHERE simid IN ('" + cap + "', '" + ffs + "')");
        }
    }

    @Test
    public void networkOverallChartShowsTheMeasuresPerAlpha() throws Exception
    {
        // Three alpha values at beta 0.5, with density equal to alpha and stability 1 - alpha, so
        // each measure has three points.
        sql("network", "CREATE TABLE IF NOT EXISTS avg_allsteps (alpha numeric, beta numeric, cost_range varchar(50), "
                + "density double precision, fit double precision, stability double precision)",
                "INSERT INTO avg_allsteps SELECT a, 0.5, 'j" + RUN + "', a, 0.5, 1 - a FROM unnest(ARRAY[0.1, 0.2, 0.3]) a");
        try
        {
            assertLineDrawn("overall", chart("model=network&type=overall&beta=0.5&cost=j" + RUN));
        }
        finally
        {
            sql("network", "DELETE FROM avg_allsteps WHERE cost_range = 'j" + RUN + "'");
        }
    }

    @Test
    public void networkTimeChartShowsTheMeasuresPerStep() throws Exception
    {
        // Steps 1 to 5 at alpha 0.2: density rises from 0.1 to 0.5 while stability falls from 0.9
        // to 0.5.
        sql("network", "CREATE TABLE IF NOT EXISTS avg_perstep (time integer, alpha numeric, beta numeric, cost_range varchar(50), "
                + "density double precision, fit double precision, stability double precision)",
                "INSERT INTO avg_perstep SELECT t, 0.2, 0.5, 'j" + RUN + "', t / 10.0, 0.5, 1 - t / 10.0 FROM generate_series(1, 5) t");
        try
        {
            assertLineDrawn("time", chart("model=network&type=time&beta=0.5&alpha=0.2&cost=j" + RUN));
        }
        finally
        {
            sql("network", "DELETE FROM avg_perstep WHERE cost_range = 'j" + RUN + "'");
        }
    }

    @Test
    public void discriminationChartShowsTheHiringRatesOfAllRuns() throws Exception
    {
        // The hiring-rate columns are quoted so PostgreSQL keeps their mixed case. Two runs,
        // j<RUN>-1 and j<RUN>-2, get 21 steps each, with green rising from 0 to 1 and purple
        // falling from 1 to 0.
        sql("discrimination", "CREATE TABLE IF NOT EXISTS rate (ns varchar(50), time integer, "
                + "\"hiredRateGreen\" double precision, \"hiredRatePurple\" double precision)",
                "INSERT INTO rate SELECT 'j" + RUN + "-' || run, t, t / 20.0, 1 - t / 20.0 FROM generate_series(1, 2) run, generate_series(0, 20) t");
        try
        {
            assertLineDrawn("discrimination", chart("model=discrimination&sim=j" + RUN + "-1"));
        }
        finally
        {
            sql("discrimination", "DELETE FROM rate WHERE ns LIKE 'j" + RUN + "-%'");
        }
    }

    private static BufferedImage chart(String query) throws Exception
    {
        ServletCall call = new ServletCall(new DisplayChart(), query);
        assertEquals("image/png", call.headers.get("Content-Type"));
        byte[] png = call.body.toByteArray();
        // The first eight bytes must be the standard PNG signature before the bytes are decoded.
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, Arrays.copyOf(png, 8));
        return ImageIO.read(new ByteArrayInputStream(png));
    }

    // the first series is drawn in red; the legend alone has about 30 reddish pixels, a line across the plot hundreds
    private static void assertLineDrawn(String chart, BufferedImage image)
    {
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
            {
                int rgb = image.getRGB(x, y);
                // Unpacks the colour channels of the packed int: 0xFFCC3311 gives red 204, green
                // 51 and blue 17. The next test counts that pixel, as 204 exceeds both 51 + 50 and
                // 17 + 50.
                int red = rgb >> 16 & 0xff, green = rgb >> 8 & 0xff, blue = rgb & 0xff;
                if (red > green + 50 && red > blue + 50)
                    count++;
            }
        // More than 100 such pixels is more than the legend alone gives, so a series line was
        // plotted; the message reports the count.
        assertTrue(chart + " chart has no line, reddish pixels: " + count, count > 100);
    }
}
