/*
 * A servlet that renders a chart as a PNG on request and streams it back. service reads the model
 * parameter and hands the request to one of three parsers: network, discrimination or gp. Each
 * parser calls a chart builder, writes the chart into a fresh file under the JVM temp directory
 * through tempChartFile, and returns that file. service then sends the file with JFreeChart's
 * ServletUtilities and deletes it, so a sent chart file is removed at the end of its request. A
 * missing parameter that is compared surfaces as NullPointerException, and an unknown option
 * leaves the file null.
 */
package models.results.graph;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import models.results.graph.GPChartBuilder.CHOICE_MODE;
import models.results.graph.GPChartBuilder.PAYMENT_MODE;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.servlet.ServletUtilities;

public class DisplayChart extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /**
     * Overriding service rather than doGet makes every HTTP method take this same path. A missing
     * model throws at equals. An unrecognised model leaves chartFile null, which is then passed to
     * sendTempFile and delete.
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String model = request.getParameter("model");
        System.out.println("Model:" + model);
        File chartFile = null;
        if (model.equals("network"))
        {
            chartFile = processNetworkParameters(request);
        }
        else if (model.equals("discrimination"))
        {
            chartFile = processDiscriminationParameters(request);
        }
        else if (model.equals("gp"))
        {
            chartFile = processGPParameters(request);            
        }
        ServletUtilities.sendTempFile(chartFile, response);
        // Deletion comes after sending, so the temporary file is removed only once its bytes have
        // been written to the response.
        chartFile.delete();
    }

    private File processNetworkParameters(HttpServletRequest request) throws IOException
    {
        String type = request.getParameter("type");
        String beta = request.getParameter("beta");
        String alpha = request.getParameter("alpha");
        String cost = request.getParameter("cost");
        File result = null;

        // An overall chart averages per alpha and ignores the alpha parameter, while a time chart
        // follows one alpha over time steps. Any other type only prints to stderr and returns
        // null.
        if (type.equals("overall"))
            result = createNetworkOverallChart(beta, cost);
        else if (type.equals("time"))
            result = createNetworkTimeChart(beta, alpha, cost);
        else
            System.err.println("unknown chart type");

        return result;
    }
    
    private File processDiscriminationParameters(HttpServletRequest request) throws IOException
    {
        String sim = request.getParameter("sim");

        // This name only supplies the ending of the temp file that tempChartFile creates. For
        // example, sim7 yields a file named chart, then a generated number, then _sim7.png.
        String filename = sim + ".png";

        DiscriminationChartBuilder builder = new DiscriminationChartBuilder();
        JFreeChart chart = builder.createChart(sim);
        File file = tempChartFile(filename);

        // 650 by 500 pixels is the size used for every chart this servlet writes.
        ChartUtilities.saveChartAsPNG(file, chart, 650, 500);

        System.out.println("file:" + file);
        
        return file;
    }

    private File processGPParameters(HttpServletRequest request) throws IOException
    {
        String choiceMode = request.getParameter("choice_mode"); // rc, rl
        String dim = request.getParameter("dim"); // wait, effort, referrals, welfare
        String payMode = request.getParameter("payment_mode"); // capitation, ffs
        String net = request.getParameter("net_size");
        String doctors = request.getParameter("doctors");
        String patients = request.getParameter("patients");
        String grouping = request.getParameter("grouping");
        
        // For example, rc, wait, ffs and net 10 give rc_wait_ffs_10.png, which becomes the temp
        // file's suffix. doctors, patients and grouping are passed through unchanged and do not
        // affect the name.
        String filename = choiceMode + "_" + dim + "_" + payMode + "_" + net + ".png";
        File file = null;
        
        // Dispatch is on dim first, then on the choiceMode and payMode pair: four dims times two
        // choice modes times two payment modes give 16 handled combinations. Any other value,
        // including a different case such as RC, leaves file null. A null dim throws here.
        if (dim.equals("wait"))
        {
            if (choiceMode.equals("rc") && payMode.equals("capitation"))
            {
                file = createGPWaitChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.capitation, CHOICE_MODE.RC);
            }
            else if (choiceMode.equals("rc") && payMode.equals("ffs"))
            {
                file = createGPWaitChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.ffs, CHOICE_MODE.RC);                        
            }
            else if (choiceMode.equals("rl") && payMode.equals("capitation"))
            {
                file = createGPWaitChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.capitation, CHOICE_MODE.RL);                        
            }
            else if (choiceMode.equals("rl") && payMode.equals("ffs"))
            {
                file = createGPWaitChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.ffs, CHOICE_MODE.RL);
            }
        }
        else if (dim.equals("effort"))
        {
            if (choiceMode.equals("rc") && payMode.equals("capitation"))
            {
                file = createGPEffortChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.capitation, CHOICE_MODE.RC);
            }
            else if (choiceMode.equals("rc") && payMode.equals("ffs"))
            {
                file = createGPEffortChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.ffs, CHOICE_MODE.RC);                        
            }
            else if (choiceMode.equals("rl") && payMode.equals("capitation"))
            {
                file = createGPEffortChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.capitation, CHOICE_MODE.RL);                        
            }
            else if (choiceMode.equals("rl") && payMode.equals("ffs"))
            {
                file = createGPEffortChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.ffs, CHOICE_MODE.RL);
            }
        }
        else if (dim.equals("referrals"))
        {
            if (choiceMode.equals("rc") && payMode.equals("capitation"))
            {
                file = createGPReferralChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.capitation, CHOICE_MODE.RC);
            }
            else if (choiceMode.equals("rc") && payMode.equals("ffs"))
            {
                file = createGPReferralChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.ffs, CHOICE_MODE.RC);                        
            }
            else if (choiceMode.equals("rl") && payMode.equals("capitation"))
            {
                file = createGPReferralChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.capitation, CHOICE_MODE.RL);                        
            }
            else if (choiceMode.equals("rl") && payMode.equals("ffs"))
            {
                file = createGPReferralChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.ffs, CHOICE_MODE.RL);
            }            
        }
        else if (dim.equals("welfare"))
        {
            if (choiceMode.equals("rc") && payMode.equals("capitation"))
            {
                file = createGPWelfareChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.capitation, CHOICE_MODE.RC);
            }
            else if (choiceMode.equals("rc") && payMode.equals("ffs"))
            {
                file = createGPWelfareChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.ffs, CHOICE_MODE.RC);                        
            }
            else if (choiceMode.equals("rl") && payMode.equals("capitation"))
            {
                file = createGPWelfareChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.capitation, CHOICE_MODE.RL);                        
            }
            else if (choiceMode.equals("rl") && payMode.equals("ffs"))
            {
                file = createGPWelfareChart(grouping, doctors, patients, net, filename, 
                        PAYMENT_MODE.ffs, CHOICE_MODE.RL);
            }            
        }               
        return file;
    }
    
    /**
     * All four GP helpers use a fresh GPChartBuilder and differ only in which create_ method they
     * call. The PNG is fully written before the file is returned.
     */
    private File createGPWaitChart(String grouping, String doctors, String patients, String net, String filename, 
            PAYMENT_MODE pm, CHOICE_MODE cm) throws IOException
    {
        JFreeChart chart = new GPChartBuilder().create_Wait(grouping, doctors, patients, net, pm,  cm);
        File file = tempChartFile(filename);

        ChartUtilities.saveChartAsPNG(file, chart, 650, 500);
        
        return file;
    }
    
    private File createGPEffortChart(String grouping, String doctors, String patients, String net, String filename, 
            PAYMENT_MODE pm, CHOICE_MODE cm) throws IOException
    {
        JFreeChart chart = new GPChartBuilder().create_Effort(grouping, doctors, patients, net, pm,  cm);
        File file = tempChartFile(filename);

        ChartUtilities.saveChartAsPNG(file, chart, 650, 500);
        
        return file;        
    }

    private File createGPReferralChart(String grouping, String doctors, String patients, String net, String filename, 
            PAYMENT_MODE pm, CHOICE_MODE cm) throws IOException
    {
        JFreeChart chart = new GPChartBuilder().create_Referrals(grouping, doctors, patients, net, pm,  cm);
        File file = tempChartFile(filename);

        ChartUtilities.saveChartAsPNG(file, chart, 650, 500);
        
        return file;        
    }

    private File createGPWelfareChart(String grouping, String doctors, String patients, String net, String filename, 
            PAYMENT_MODE pm, CHOICE_MODE cm) throws IOException
    {
        JFreeChart chart = new GPChartBuilder().create_Welfare(grouping, doctors, patients, net, pm,  cm);
        File file = tempChartFile(filename);

        ChartUtilities.saveChartAsPNG(file, chart, 650, 500);
        
        return file;        
    }    
    
    /*
     *  Network chart
     */
    private File createNetworkOverallChart(String beta, String cost) throws IOException
    {
        // For example, beta 0.5 and cost 1-2 give networks_0.5_1-2.png. The name only sets the
        // temp file's suffix.
        String filename = "networks_" + beta + "_" + cost + ".png";

        NetworkChartBuilder builder = new NetworkChartBuilder();
        JFreeChart chart = builder.createChart(beta, cost);
        File file = tempChartFile(filename);

        ChartUtilities.saveChartAsPNG(file, chart, 650, 500);

        return file;
    }

    private File createNetworkTimeChart(String beta, String alpha, String cost) throws IOException
    {
        // This name adds alpha last, for example networks_0.5_1-2_0.3.png, so overall and time
        // charts for the same beta and cost get different suffixes.
        String filename = "networks_" + beta + "_" + cost + "_" + alpha + ".png";

        NetworkChartBuilder builder = new NetworkChartBuilder();
        JFreeChart chart = builder.createChart(beta, alpha, cost);
        File file = tempChartFile(filename);

        ChartUtilities.saveChartAsPNG(file, chart, 650, 500);

        return file;
    }

    /**
     * Creates an empty, uniquely named file in the canonical temp directory, whose name ends in an
     * underscore plus the last part of filename. filename is first resolved against that directory
     * and canonicalised. A name that resolves to the directory itself, such as a single dot,
     * throws IOException, and so does one that resolves outside it, such as ../x.png. A nested
     * name such as a/b.png passes the check, but only b.png is kept.
     */
    private static File tempChartFile(String filename) throws IOException
    {
        File base = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
        File file = new File(base, filename).getCanonicalFile();
        if (file.equals(base) || !file.toPath().startsWith(base.toPath()))
        {
            throw new IOException("Invalid chart file name: " + filename);
        }
        // createTempFile puts a generated part after the chart prefix, so two requests for the
        // same chart never share a file.
        return File.createTempFile("chart", "_" + file.getName(), base);
    }
}
