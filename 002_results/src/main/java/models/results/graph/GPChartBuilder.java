/*
 * Builds JFreeChart line charts of simulation results read from a database: waiting list, effort,
 * referral rate and patient utility against time, each for either capitation or FFS runs. Each
 * public create_ method builds a title from the parameters, picks the capitation or FFS dataset
 * builder by payment mode, and passes the dataset to createChart. Each dataset builder opens its
 * own connection, selects the qualifying simulation ids through getNSSet (and, for utility and
 * referrals, also getNSSetForFeeCriterion), then runs one aggregate query grouped by time to fill
 * a single XYSeries. Simulation ids pass between these steps as SQL IN-list strings such as
 * ('a','b'), and the class keeps no state between calls.
 */
package models.results.graph;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import models.results.common.DatabaseFactory;
import models.results.common.DatabaseManagerPostgres;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Holds no fields, so one instance can serve any number of calls; every dataset builder opens and
 * closes its own connection.
 */
public class GPChartBuilder {
	
	/**
	 * Selects the simid prefix used by the dataset builders: RL maps to "RL" and RC maps to "BR".
	 */
	public static enum CHOICE_MODE{
		RC,
		RL
	}
	
	/**
	 * Selects whether datasets read runs whose fees row has fee equal to 0 (capitation) or greater
	 * than 0 (ffs).
	 */
	public static enum PAYMENT_MODE{
		capitation,
		ffs
	}
	
	/**
	 * Doctors and patients arrive as numeric strings and are parsed twice: here for the title, and
	 * again in the dataset builder for exact count matching.
	 */
	public JFreeChart create_Wait(String grouping, String doctors, String patients, String net, PAYMENT_MODE pm, CHOICE_MODE cm){
		// Both operands are doubles, so 10 doctors and 1000 patients give 0.01, and a patient
		// count of 0 gives Infinity instead of throwing; a non-numeric string throws
		// NumberFormatException here, before any database work.
		double density=Double.parseDouble(doctors)/Double.parseDouble(patients);
		JFreeChart chart=null;
		// The two checks are independent ifs over the two enum values, so exactly one branch runs
		// for a non-null mode; the argument order passes the y-axis label before the x-axis label,
		// as createChart expects.
		if(pm==PAYMENT_MODE.capitation)
		 chart=this.createChart(this.createCapitationWaitDataSet(grouping, doctors, patients, net, cm), "Waiting list (Payment mode: Capitation, choice mode: "+cm+", GP density: " + density+", network size: "+net+")", "patients", "time");
		if(pm==PAYMENT_MODE.ffs)
	       chart=this.createChart(this.createFFSWaitDataSet(grouping, doctors, patients, net, cm), "Waiting list (Payment mode: FFS, choice mode: "+cm+", GP density: " + density+", network size: "+net+")", "patients", "time");
		return chart;
	}
	
	/**
	 * Same flow as create_Wait, but plots average base effort per time step.
	 */
	public JFreeChart create_Effort(String grouping, String doctors, String patients, String net, PAYMENT_MODE pm, CHOICE_MODE cm){
		double density=Double.parseDouble(doctors)/Double.parseDouble(patients);
		JFreeChart chart=null;
		if(pm==PAYMENT_MODE.capitation)
		  chart=this.createChart(this.createCapitationEffortDataSet(grouping, doctors, patients, net, cm), "Effort (Payment mode: Capitation, choice mode: "+cm+", GP density: " + density+", network size: "+net+")", "effort", "time");
		if(pm==PAYMENT_MODE.ffs)
   		 chart=this.createChart(this.createFFSEffortDataSet(grouping, doctors, patients, net, cm), "Effort (Payment mode: FFS, choice mode: "+cm+", GP density: " + density+", network size: "+net+")", "effort", "time");
		return chart;
	}
	
	/**
	 * Same flow as create_Wait, but plots the referral rate computed in the referral dataset
	 * builders.
	 */
	public JFreeChart create_Referrals(String grouping, String doctors, String patients, String net, PAYMENT_MODE pm, CHOICE_MODE cm){
		double density=Double.parseDouble(doctors)/Double.parseDouble(patients);
		JFreeChart chart=null;
		if(pm==PAYMENT_MODE.capitation)
		  chart=this.createChart(this.createCapitationReferralDataSet(grouping, doctors, patients, net, cm), "Referral rate (Payment mode: Capitation, choice mode: "+cm+", GP density: " + density+", network size: "+net+")", "referral rate", "time");
		if(pm==PAYMENT_MODE.ffs)
   		 chart=this.createChart(this.createFFSReferralDataSet(grouping, doctors, patients, net, cm), "Referral rate (Payment mode: FFS, choice mode: "+cm+", GP density: " + density+", network size: "+net+")", "referral rate", "time");
		return chart;
	}
	
	/**
	 * Same flow as create_Wait, but plots patient utility, negated in the query.
	 */
	public JFreeChart create_Welfare(String grouping, String doctors, String patients, String net, PAYMENT_MODE pm, CHOICE_MODE cm){
		double density=Double.parseDouble(doctors)/Double.parseDouble(patients);
		JFreeChart chart=null;
		if(pm==PAYMENT_MODE.capitation)
		  chart=this.createChart(this.createCapitationWelfareDataSet(grouping, doctors, patients, net, cm), "Patient utility (Payment mode: Capitation, choice mode: "+cm+", GP density: " + density+", network size: "+net+")", "utility", "time");
		if(pm==PAYMENT_MODE.ffs)
   		 chart=this.createChart(this.createFFSWelfareDataSet(grouping, doctors, patients, net, cm), "Patient utility (Payment mode: FFS, choice mode: "+cm+", GP density: " + density+", network size: "+net+")", "utility", "time");
		return chart;
	}
	
	/**
	 * Averages negated patient utility over every capitation run that matches the prefix, network
	 * size, grouping and exact doctor and patient counts; only every seventh time step is sampled.
	 */
	private XYDataset createCapitationWelfareDataSet(String grouping, String doctors, String patients, String net, CHOICE_MODE cm) {
		// collection of series
		XYSeriesCollection collection = new XYSeriesCollection();
		Connection con = null;
		Statement s = null;
		 // Stays empty if cm is null, in which case the LIKE pattern built later starts with "-".
		 String nsPrefix="";
		    if(cm==CHOICE_MODE.RL)
		    	nsPrefix="RL";
		    if(cm==CHOICE_MODE.RC)
		    	nsPrefix="BR";
		try {
			con = DatabaseFactory.getInstance().getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			s = con.createStatement();
			// Narrows runs by prefix, network, grouping and counts first; the fee filter is
			// applied to that list next.
			String set = getNSSet(s,Double.parseDouble(doctors), Double.parseDouble(patients), nsPrefix , net, grouping);
			// Passing "=" keeps only runs with fee=0; the FFS variant passes ">".
			String set1 = this.getNSSetForFeeCriterion(s, set, "=");
			// Negating utility flips its sign before averaging, so an average raw utility of -3.2
			// plots as 3.2.
			String sql = "select A.time, round(cast(avg(-1*(A.utility)) as float),5) as utility ";
		    sql = sql+" from rt_patient A ";
		    sql = sql+" where A.simid in " + set1;
		    // Keeps time 0, 7, 14 and so on, which thins the series to one point per seven steps.
		    sql = sql + " and mod(time, 7)=0";
		    sql = sql + " group by A.time order by A.time";
			
		    // On PostgreSQL the value is cast to numeric instead of float because PostgreSQL's
		    // two-argument round accepts numeric, not double precision.
		    if(DatabaseFactory.getInstance() instanceof DatabaseManagerPostgres){
		    	sql = "select A.time, round(cast(avg(-1*(A.utility)) as numeric),5) as utility ";
			    sql = sql+" from rt_patient A ";
			    sql = sql+" where A.simid in " + set1;
			    sql = sql + " and mod(time, 7)=0";
			    sql = sql + " group by A.time order by A.time";
			}
		    System.out.println(sql);
			XYSeries series = new XYSeries("utility");
			// This reuses the Statement already used by getNSSet and getNSSetForFeeCriterion; that
			// is workable only because each earlier result set was fully read and closed before
			// this query, as re-executing a Statement closes its current ResultSet.
			ResultSet res = s.executeQuery(sql);
			while (res.next()) {
				// Time is read as an int and widened to double for the XY series.
				double time = res.getInt("time");
				double value = res.getDouble("utility");
				series.add(time, value);
			}
			// The collection always holds exactly one series when this line is reached, possibly
			// with no items if no run qualified.
			collection.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (con != null)
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return collection;
	}
	
	/**
	 * Identical to the capitation utility builder except that the fee filter keeps runs with a
	 * positive fee.
	 */
	private XYDataset createFFSWelfareDataSet(String grouping,  String doctors, String patients, String net, CHOICE_MODE cm) {
		// collection of series
		XYSeriesCollection collection = new XYSeriesCollection();
		Connection con = null;
		Statement s = null;
		String nsPrefix="";
		if(cm==CHOICE_MODE.RL)
		    	nsPrefix="RL";
		if(cm==CHOICE_MODE.RC)
		    	nsPrefix="BR";
		try {
			con = DatabaseFactory.getInstance().getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			s = con.createStatement();
			String set = getNSSet(s, Double.parseDouble(doctors), Double.parseDouble(patients), nsPrefix , net, grouping);
			// The ">" criterion produces "fee>0" in getNSSetForFeeCriterion, selecting FFS runs.
			String set1 = this.getNSSetForFeeCriterion(s, set, ">");
			String sql = "select A.time, round(cast(avg(-1*(A.utility)) as float),5) as utility ";
		    sql = sql+" from rt_patient A ";
		    sql = sql+" where A.simid in " + set1;
		    sql = sql + " and mod(time, 7)=0";
		    sql = sql + " group by A.time order by A.time";
		    
		    if(DatabaseFactory.getInstance() instanceof DatabaseManagerPostgres){
		    	sql = "select A.time, round(cast(avg(-1*(A.utility)) as numeric),5) as utility ";
			    sql = sql+" from rt_patient A ";
			    sql = sql+" where A.simid in " + set1;
			    sql = sql + " and mod(time, 7)=0";
			    sql = sql + " group by A.time order by A.time";
			}
			
			XYSeries series = new XYSeries("utility");
			ResultSet res = s.executeQuery(sql);
			while (res.next()) {
				double time = res.getInt("time");
				double value = res.getDouble("utility");
				series.add(time, value);
			}
			collection.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (con != null)
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return collection;
	}
	
	/**
	 * Computes, for each sampled time step, the average referral count as a share of all
	 * decisions, scaled up by the average uncertainty of the selected capitation runs.
	 */
	private XYDataset createCapitationReferralDataSet(String grouping, String doctors, String patients, String net, CHOICE_MODE cm) {
		// collection of series
		XYSeriesCollection collection = new XYSeriesCollection();
		Connection con = null;
		Statement s = null;
		String nsPrefix="";
		if(cm==CHOICE_MODE.RL)
 		    	nsPrefix="RL";
		if(cm==CHOICE_MODE.RC)
 		    	nsPrefix="BR";
		try {
			con = DatabaseFactory.getInstance().getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			s = con.createStatement();
			
			String set = getNSSet(s,Double.parseDouble(doctors), Double.parseDouble(patients), nsPrefix , net, grouping);
			String set1 = this.getNSSetForFeeCriterion(s, set, "=");
			
			// Example: average counts of nothing 5, treatment 3 and referral 2 give 2/10 = 0.2;
			// with average p_certainty 0.6 the divisor avg(1-p_certainty) is 0.4, so the rate is
			// 0.5. The casts to float keep integer averages from truncating the division.
			String sql = "select A.time, cast(avg(referralcount) as float)/cast(avg(nothingcount)+avg(treatmentcount)+avg(referralcount)as float)/avg(1-p_certainty) as referral_rate";
		    // Each rt_doctor row is paired with every condition_treatment row of the same simid,
		    // and p_certainty is taken from that join.
		    sql = sql+" from rt_doctor A inner join condition_treatment T on A.simid = T.simid";
		    sql = sql+" where A.simid in " + set1;
		    sql = sql + " and mod(time, 7)=0";
		    // Grouping is by A.time while ordering uses the bare time column, which resolves to
		    // the same value here.
		    sql = sql + " group by A.time order by time";
			System.out.println(sql);
			XYSeries series = new XYSeries("referrals");
			ResultSet res = s.executeQuery(sql);
			while (res.next()) {
				double time = res.getInt("time");
				double value = res.getDouble("referral_rate");
				series.add(time, value);
			}
			collection.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (con != null)
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return collection;
	}
	
	/**
	 * Same referral-rate query as the capitation builder, restricted to runs whose fee is
	 * positive.
	 */
	private XYDataset createFFSReferralDataSet(String grouping, String doctors, String patients, String net, CHOICE_MODE cm) {
		// collection of series
		XYSeriesCollection collection = new XYSeriesCollection();
		Connection con = null;
		Statement s = null;
		String nsPrefix="";
		if(cm==CHOICE_MODE.RL)
	    	nsPrefix="RL";
		if(cm==CHOICE_MODE.RC)
	    	nsPrefix="BR";
		try {
			con = DatabaseFactory.getInstance().getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			s = con.createStatement();
			String set = getNSSet(s, Double.parseDouble(doctors), Double.parseDouble(patients), nsPrefix , net, grouping);
			// Here ">" keeps only runs with a positive fee.
			String set1 = this.getNSSetForFeeCriterion(s, set, ">");
			String sql = "select A.time, cast(avg(referralcount) as float)/cast(avg(nothingcount)+avg(treatmentcount)+avg(referralcount) as float)/avg(1-p_certainty) as referral_rate";
		    sql = sql+" from rt_doctor A inner join condition_treatment T on A.simid = T.simid";
		    sql = sql+" where A.simid in " + set1;
		    sql = sql + " and mod(time, 7)=0";
		    sql = sql + " group by A.time order by time";
			System.out.println(sql);
			XYSeries series = new XYSeries("referrals");
			ResultSet res = s.executeQuery(sql);
			while (res.next()) {
				double time = res.getInt("time");
				double value = res.getDouble("referral_rate");
				series.add(time, value);
			}
			collection.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (con != null)
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return collection;
	}
	
	/**
	 * Averages base effort per sampled time step over capitation runs; unlike the utility and
	 * referral builders, the prefix and network filter is applied in the main query as a LIKE
	 * parameter rather than through the id list.
	 */
	private XYDataset createCapitationEffortDataSet(String grouping, String doctors, String patients, String net, CHOICE_MODE cm) {
		// collection of series
		XYSeriesCollection collection = new XYSeriesCollection();
		Connection con = null;
		Statement s = null;
		String nsPrefix="";
		if(cm==CHOICE_MODE.RL)
	    	nsPrefix="RL";
		if(cm==CHOICE_MODE.RC)
	    	nsPrefix="BR";
		try {
			con = DatabaseFactory.getInstance().getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			s = con.createStatement();
			
			// This overload filters only by grouping and exact doctor and patient counts; it
			// ignores prefix and network size.
			String set = this.getNSSet(s,  grouping, Double.parseDouble(doctors), Double.parseDouble(patients));
			String sql = "select A.time, round(cast(avg(baseeffort) as float),2) as effort ";
		    sql = sql+" from rt_doctor A inner join fees T on A.simid = T.simid";
		    // The ? is bound below to the prefix-network pattern, and the fee condition joins the
		    // fees table instead of using getNSSetForFeeCriterion.
		    sql = sql+" where A.simid like ? and A.simid in " + set;
		    sql = sql + " and mod(time, 7)=0 and fee=0 ";
		    sql = sql + "group by A.time order by A.time";
		    
		    if(DatabaseFactory.getInstance() instanceof DatabaseManagerPostgres){
			    sql = "select A.time, round(cast(avg(baseeffort) as numeric),2) as effort ";
			    sql = sql+" from rt_doctor A inner join fees T on A.simid = T.simid";
			    sql = sql+" where A.simid like ? and A.simid in " + set;
			    sql = sql + " and mod(time, 7)=0 and fee=0 ";
			    sql = sql + "group by A.time order by A.time";
			}
		    
			System.out.println(sql);
			XYSeries series = new XYSeries("effort");
			PreparedStatement ps = con.prepareStatement(sql);
			// For RL and net "4" the pattern is "RL-4%", matching every simid that begins with
			// those characters.
			ps.setString(1, nsPrefix+"-"+net+"%");
			ResultSet res = ps.executeQuery();
			while (res.next()) {
				double time = res.getInt("time");
				double value = res.getDouble("effort");
				series.add(time, value);
			}
			collection.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (con != null)
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return collection;
	}
	
	/**
	 * Same effort query as the capitation builder but with fee>0, selecting FFS runs.
	 */
	private XYDataset createFFSEffortDataSet(String grouping, String doctors, String patients, String net, CHOICE_MODE cm) {
		// collection of series
		XYSeriesCollection collection = new XYSeriesCollection();
		Connection con = null;
		Statement s = null;
		String nsPrefix="";
		if(cm==CHOICE_MODE.RL)
	    	nsPrefix="RL";
		if(cm==CHOICE_MODE.RC)
	    	nsPrefix="BR";
		try {
			con = DatabaseFactory.getInstance().getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			s = con.createStatement();
			
			String set = this.getNSSet(s,  grouping, Double.parseDouble(doctors), Double.parseDouble(patients));
			String sql = "select A.time, round(cast(avg(baseeffort) as float),2) as effort ";
		    sql = sql+" from rt_doctor A inner join fees T on A.simid = T.simid";
		    sql = sql+" where A.simid like ? and A.simid in " + set;
		    // The only difference from the capitation effort query is fee>0 instead of fee=0.
		    sql = sql + " and mod(time, 7)=0 and fee>0 ";
		    sql = sql + "group by A.time order by A.time";
		    
		    if(DatabaseFactory.getInstance() instanceof DatabaseManagerPostgres){
			    sql = "select A.time, round(cast(avg(baseeffort) as numeric),2) as effort ";
			    sql = sql+" from rt_doctor A inner join fees T on A.simid = T.simid";
			    sql = sql+" where A.simid like ? and A.simid in " + set;
			    sql = sql + " and mod(time, 7)=0 and fee>0 ";
			    sql = sql + "group by A.time order by A.time";
			}
		    
			System.out.println(sql);
			XYSeries series = new XYSeries("effort");
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setString(1, nsPrefix+"-"+net+"%");
			ResultSet res = ps.executeQuery();
			while (res.next()) {
				double time = res.getInt("time");
				double value = res.getDouble("effort");
				series.add(time, value);
			}
			collection.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (con != null)
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return collection;
	}
	
	/**
	 * Wraps a dataset in a vertical XY line chart with legend and tooltips; the label parameters
	 * are named so that callers pass the y-axis label before the x-axis label.
	 */
	private JFreeChart createChart(final XYDataset dataset, String title, String yAxisTitle, String xAxisTitle) {

		// create the chart...
		JFreeChart chart = ChartFactory.createXYLineChart(title, xAxisTitle, yAxisTitle, dataset,
				PlotOrientation.VERTICAL, true, // legend
				true, // tooltips
				false // urls
				);
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setDomainPannable(true);
		plot.setRangePannable(true);
		// Zero margins on the time axis make the line start and end exactly at the axis bounds.
		plot.getDomainAxis().setLowerMargin(0.0);
		plot.getDomainAxis().setUpperMargin(0.0);
		// Draws zero lines on both axes, which makes negative utility or effort values easy to
		// see.
		plot.setDomainZeroBaselineVisible(true);
		plot.setRangeZeroBaselineVisible(true);
        return chart;
	}
	
	/**
	 * Averages waiting-list length per sampled time step across capitation runs; this query has no
	 * PostgreSQL branch.
	 */
	private XYDataset createCapitationWaitDataSet(String grouping,String doctors, String patients, String net, CHOICE_MODE cm) {
		// collection of series
		XYSeriesCollection collection = new XYSeriesCollection();
		Connection con = null;
		Statement s = null;
		String nsPrefix="";
		if(cm==CHOICE_MODE.RL)
	    	nsPrefix="RL";
		if(cm==CHOICE_MODE.RC)
	    	nsPrefix="BR";
		try {
			con = DatabaseFactory.getInstance().getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			s = con.createStatement();
			
			// Counts-only id selection, with prefix and network applied through the LIKE parameter
			// below.
			String set = this.getNSSet(s,  grouping,Double.parseDouble(doctors), Double.parseDouble(patients));		
			
			// round is applied straight to avg(waitinglist) without a cast, unlike the effort and
			// utility queries.
			String sql = "select A.time, round(avg(waitinglist),2) as wait ";
		    sql = sql+" from rt_doctor A inner join fees T on A.simid = T.simid";
		    sql = sql+" where A.simid like ? and A.simid in " + set;
		    sql = sql + " and mod(time, 7)=0 and fee=0 ";
		    sql = sql + "group by A.time order by A.time";
			
			XYSeries series = new XYSeries("wait");
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setString(1, nsPrefix+"-"+net+"%");
			ResultSet res = ps.executeQuery();
			while (res.next()) {
				double time = res.getInt("time");
				double value = res.getDouble("wait");
				series.add(time, value);
			}
			collection.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (con != null)
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return collection;
	}
	
	/**
	 * Same waiting-list query as the capitation builder, restricted to runs with a positive fee.
	 */
	private XYDataset createFFSWaitDataSet(String grouping, String doctors, String patients, String net, CHOICE_MODE cm) {
		// collection of series
		XYSeriesCollection collection = new XYSeriesCollection();
		Connection con = null;
		Statement s = null;
		String nsPrefix="";
		if(cm==CHOICE_MODE.RL)
	    	nsPrefix="RL";
		if(cm==CHOICE_MODE.RC)
	    	nsPrefix="BR";
		try {
			con = DatabaseFactory.getInstance().getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			s = con.createStatement();
			
			String set = this.getNSSet(s,  grouping, Double.parseDouble(doctors), Double.parseDouble(patients));
			String sql = "select A.time, round(avg(waitinglist),2) as wait ";
		    sql = sql+" from rt_doctor A inner join fees T on A.simid = T.simid";
		    sql = sql+" where A.simid like ? and A.simid in " + set;
		    // fee>0 is the sole difference from the capitation waiting-list query.
		    sql = sql + " and mod(time, 7)=0 and fee>0 ";
		    sql = sql + "group by A.time order by A.time";
			System.out.println(sql);
			XYSeries series = new XYSeries("wait");
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setString(1, nsPrefix+"-"+net+"%");
			ResultSet res = ps.executeQuery();
			while (res.next()) {
				double time = res.getInt("time");
				double value = res.getDouble("wait");
				series.add(time, value);
			}
			collection.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (con != null)
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return collection;
	}
	
	  // SQL list of the simulation ids matching the grouping that have exactly the given doctor and patient counts
	  private String getNSSet(Statement s, String grouping, double doctors, double patients) throws SQLException{
		    // The grouping is matched anywhere in the simid by wrapping it in % on both sides.
		    String sql0 = "select simid, count(*) as c from doctor where simid  like ? group by simid";
		    String sql1 = "select simid, count(*) as c from patient where simid like ? group by simid";
		    PreparedStatement ps0 = s.getConnection().prepareStatement(sql0);
		    ps0.setString(1, "%"+grouping+"%");
		    ResultSet res0 = ps0.executeQuery();
		    
		    Set<String> ids0 = new HashSet<String>();
		    while(res0.next()){
		    	String id = res0.getString("simid");
		    	double count = res0.getDouble("c");
		    	// Counts are compared as doubles, so a doctors argument of 10 matches a run with
		    	// exactly 10 doctor rows, and a fractional value never matches.
		    	if(count == doctors)
		    	  ids0.add(id);
		    }
		    res0.close();
		    
		    PreparedStatement ps1 = s.getConnection().prepareStatement(sql1);
		    ps1.setString(1, "%"+grouping+"%");
		    res0= ps1.executeQuery();
		    Set<String> ids1 = new HashSet<String>();
		    while(res0.next()){
		    	String id = res0.getString("simid"); 
		    	double count = res0.getDouble("c");
			    if(count == patients)
			       ids1.add(id);
		    }
		    res0.close();
		    
		    // Keeps only ids present in both sets, that is runs whose doctor and patient counts
		    // both match.
		    Set<String> ids = new HashSet<String>();
		    for(String id0:ids0)
		    	for(String id1:ids1){
		    		if(id0.equals(id1))
		    		  ids.add(id1);
		    	}
		    // Builds a quoted, comma-separated list such as ('s1','s2') for use after SQL IN.
		    String set = "(";
		    for(String id:ids){
		    	if(set.length()>1)
		    	  set = set+",";
		    	set = set + "'"+id+"'";
		    }
		    // An empty result becomes (NULL), which keeps the SQL valid and matches no rows, since
		    // a comparison with NULL is never true.
		    set = set.length()>1 ? set+")" : "(NULL)";
		    return set;
		  }
	  
	  /**
	   * Filters an existing IN-list of simids down to those whose fees row satisfies fee, crit and
	   * 0, and returns them in the same IN-list format.
	   */
	  private String getNSSetForFeeCriterion(Statement s, String nsSet, String crit) throws SQLException {
			// crit is concatenated directly, so callers pass "=" or ">" to form fee=0 or fee>0.
			String sql0 = "select simid from fees where simid in " + nsSet + " and fee"+crit+"0";//0 - capitation, >0 - ffs
			System.out.println(sql0);
			// Runs on the caller's shared Statement; the result set is closed below before the
			// caller issues its next query on it.
			ResultSet res0 = s.executeQuery(sql0);

			Set<String> ids0 = new HashSet<String>();
			while (res0.next()) {
				String id = res0.getString("simid");
				ids0.add(id);
			}
			res0.close();

			String set0 = "(";
			for (String id : ids0) {
				if (set0.length() > 1)
					set0 = set0 + ",";
				set0 = set0 + "'" + id + "'";
			}
			// Same empty-list rule as getNSSet: no matching run yields (NULL).
			set0 = set0.length() > 1 ? set0 + ")" : "(NULL)";
			
			return set0;
		}
	  
	  // SQL list of the simulation ids with the given prefix and network size that have exactly the given doctor and patient counts
	  private String getNSSet(Statement s, double doctors, double patients, String key, String net, String grouping) throws SQLException{
		    // Two LIKE conditions must both hold: the simid starts with key-net and contains the
		    // grouping anywhere.
		    String sql0 = "select simid, count(*) as c from doctor where simid like ? and simid like ? group by simid";
		    System.out.println(sql0);
		    PreparedStatement ps0 = s.getConnection().prepareStatement(sql0);
		    // For key "BR" and net "8" this binds "BR-8%"; key comes from the choice mode mapping
		    // in the callers.
		    ps0.setString(1, key+"-"+net+"%");
		    ps0.setString(2, "%"+grouping+"%");
		    ResultSet res0 = ps0.executeQuery();
		    
		    Set<String> ids0 = new HashSet<String>();
		    while(res0.next()){
		    	String id = res0.getString("simid");
		    	double count = res0.getDouble("c");
		    	if(count == doctors)
		    	  ids0.add(id);
		    }
		    res0.close();
		    
		    // The doctor-matched ids are turned into an IN-list so the patient query only counts
		    // rows for those runs.
		    String set0 = "(";
		    for(String id:ids0){
		    	if(set0.length()>1)
		    	  set0 = set0+",";
		    	set0 = set0 + "'"+id+"'";
		    }
		    set0 = set0.length()>1 ? set0+")" : "(NULL)";
		    
		    // Because this query is limited to set0, every id it returns is already in ids0.
		    String sql1 = "select simid, count(*) as c from patient where simid in "+set0+" group by simid";
		    System.out.println(sql1);
		    res0= s.executeQuery(sql1);
		    Set<String> ids1 = new HashSet<String>();
		    while(res0.next()){
		    	String id = res0.getString("simid"); 
		    	double count = res0.getDouble("c");
			    if(count == patients)
			       ids1.add(id);
		    }
		    res0.close();
		    
		    // Since ids1 is a subset of ids0, this intersection leaves ids1 unchanged; it is kept
		    // for the same shape as the other overload.
		    Set<String> ids = new HashSet<String>();
		    for(String id0:ids0)
		    	for(String id1:ids1){
		    		if(id0.equals(id1))
		    		  ids.add(id1);
		    	}
		    String set = "(";
		    for(String id:ids){
		    	if(set.length()>1)
		    	  set = set+",";
		    	set = set + "'"+id+"'";
		    }
		    // With no run matching both counts the result is (NULL), which makes the later fee and
		    // main queries return no rows and the series empty.
		    set = set.length()>1 ? set+")" : "(NULL)";
		    return set;
		  }
	  
}
