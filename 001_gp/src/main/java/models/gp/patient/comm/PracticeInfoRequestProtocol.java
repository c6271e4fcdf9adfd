/*
 * Empty class with no fields, methods or behaviour.
 */
package models.gp.patient.comm;

public class PracticeInfoRequestProtocol {

}
