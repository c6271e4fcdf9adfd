package models.gp.data;

/**
 * Contract mirroring DoctorIF for patients: name, simulation id, x and y, and alpha, beta and
 * gamma, each with a getter and setter.
 */
public interface PatientIF {
	public double getAlpha();

	public double getBeta();

	public double getGamma();

	public String getName();

	public String getSimID();

	public double getX();

	public double getY();

	public void setAlpha(double alpha);

	public void setBeta(double beta);

	public void setGamma(double gamma);

	public void setName(String name);

	public void setSimID(String simID);

	public void setX(double x);

	public void setY(double y);
}
