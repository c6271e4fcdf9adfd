/*
 * Mutable record of a doctor that implements DoctorIF. It holds a simulation ID, a name, three
 * numeric values named alpha, beta and gamma, and an x/y position. Each field has a plain getter
 * and setter with no checks.
 */
package models.gp.data;

public class Doctor implements DoctorIF {

	private String simID;

	private String name;

	private double alpha;

	private double beta;

	private double gamma;

	/**
	 * Both coordinates read 0.0 until setX and setY are called, and the strings read null until
	 * they are set.
	 */
	private double x;

	private double y;

	public double getAlpha() {
		return alpha;
	}

	public double getBeta() {
		return beta;
	}

	public double getGamma() {
		return gamma;
	}

	public String getName() {
		return name;
	}

	public String getSimID() {
		return simID;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setAlpha(double alpha) {
		this.alpha = alpha;
	}

	public void setBeta(double beta) {
		this.beta = beta;
	}

	public void setGamma(double gamma) {
		this.gamma = gamma;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSimID(String simID) {
		this.simID = simID;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}
}
