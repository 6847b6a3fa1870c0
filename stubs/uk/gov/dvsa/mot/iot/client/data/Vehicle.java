/*
 * Stand-in for the MTS IoT client (not served by any registry): the vehicle of a work order.
 */
package uk.gov.dvsa.mot.iot.client.data;

public class Vehicle {

	private String vrm;
	private String model;

	public String getVrm() {
		return vrm;
	}

	public void setVrm(String vrm) {
		this.vrm = vrm;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
