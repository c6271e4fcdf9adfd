/*
 * Serializable bean linking a condition, a doctor and a treatment within one sim run. It also
 * holds a probability value (p_actual) and a time value.
 */
package models.gp.data;

import java.io.Serializable;

public class TreatmentPattern implements Serializable {

	private Condition condition;
	private Doctor doctor;
	private double p_actual;
	private String simID;
	private int time;
	private String treatmentName;
	/**
	 * The names are stored apart from the doctor and treatment objects. No setter keeps a name in
	 * step with its object, so callers must set both when they need both.
	 */
	private String doctorName;
	private Treatment treatment;
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getTreatmentName() {
		return treatmentName;
	}
	public void setTreatmentName(String treatmentName) {
		this.treatmentName = treatmentName;
	}
	public Condition getCondition() {
		return condition;
	}
	public Doctor getDoctor() {
		return doctor;
	}
	public double getP_actual() {
		return p_actual;
	}
	public String getSimID() {
		return simID;
	}
	public int getTime() {
		return time;
	}
	public Treatment getTreatment() {
		return treatment;
	}
	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}
	public void setP_actual(double p_actual) {
		this.p_actual = p_actual;
	}
	public void setSimID(String simID) {
		this.simID = simID;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public void setTreatment(Treatment treatment) {
		this.treatment = treatment;
	}
	
}
