/*
 * Stand-in for the MTS IoT client (not served by any registry): receives the work orders that
 * IotService reads from the work-order topic.
 */
package uk.gov.dvsa.mot.iot.client;

import uk.gov.dvsa.mot.iot.client.data.WorkOrder;

public interface MessageListener {

	void onMessage(WorkOrder workOrder);
}
