/*
 * Stand-in for the MTS IoT client (not served by any registry): the brake efficiencies published
 * with a work order.
 */
package uk.gov.dvsa.mot.iot.client.data;

public class BrakeTestResult {

	private double serviceBrakeEfficiency;
	private double parkingBrakeEfficiency;

	public double getServiceBrakeEfficiency() {
		return serviceBrakeEfficiency;
	}

	public void setServiceBrakeEfficiency(double serviceBrakeEfficiency) {
		this.serviceBrakeEfficiency = serviceBrakeEfficiency;
	}

	public double getParkingBrakeEfficiency() {
		return parkingBrakeEfficiency;
	}

	public void setParkingBrakeEfficiency(double parkingBrakeEfficiency) {
		this.parkingBrakeEfficiency = parkingBrakeEfficiency;
	}
}
