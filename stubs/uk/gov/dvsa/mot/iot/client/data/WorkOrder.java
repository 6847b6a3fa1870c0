/*
 * Stand-in for the MTS IoT client (not served by any registry): an active MOT test, read from and
 * written to JSON by Jackson.
 */
package uk.gov.dvsa.mot.iot.client.data;

public class WorkOrder {

	private Vehicle vehicle;
	private BrakeTestResult brakeTestResult;

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public BrakeTestResult getBrakeTestResult() {
		return brakeTestResult;
	}

	public void setBrakeTestResult(BrakeTestResult brakeTestResult) {
		this.brakeTestResult = brakeTestResult;
	}
}
