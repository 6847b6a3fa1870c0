/*
 * Connects to an IoT service as its message listener, either to gather work orders or to send one.
 * collect builds a fresh synchronized list, subscribes, and waits while onMessage appends arriving
 * orders, then disconnects. The publish overloads turn an order into JSON with Jackson and send
 * it, holding the connection for three seconds. Each call opens its own IotService and stores
 * whether it connected in isConnected.
 */
package com.qualebex.main;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qualebex.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.gov.dvsa.mot.iot.client.IotService;
import uk.gov.dvsa.mot.iot.client.MessageListener;
import uk.gov.dvsa.mot.iot.client.data.WorkOrder;

public class MOTTest implements MessageListener{
	private List<WorkOrder> motList;
	private boolean isConnected = false;
	
	@Override
	public void onMessage(WorkOrder workOrder) {
		motList.add(workOrder);	
	}
	
	public void collect(String loc, String propFileName){
		// A new list on each call means getMotList returns only the orders from the latest
		// collect.
		motList = Collections.synchronizedList(new ArrayList<WorkOrder>());
		IotService iotService = new IotService(this,loc,propFileName);
		isConnected = iotService.isConnected();
		if(isConnected){
			iotService.subscribe();
			try {
				Thread.sleep(2000);
				// Waits 2 s, and 3 s more only when nothing has arrived yet, so a collect holds
				// the connection for 2 to 5 s before disconnecting.
				if(motList.size()<=0){
					Thread.sleep(3000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			iotService.disconnect();
		}
	}
	
	
	public void publish(String loc, String propFileName, WorkOrder workOrder){
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			String json = objectMapper.writeValueAsString(workOrder);
			publish(loc,propFileName,json);
		} catch (JsonProcessingException e) {
			Logger.append(getClass().getResource("/").getPath(), "Error Processing JSON", e);	
		}
	}
	
	public void publish(String loc, String propFileName, String data){
		IotService iotService = new IotService(this,loc,propFileName);
		isConnected = iotService.isConnected();
		if(isConnected ){
			iotService.publish(data);
			
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			iotService.disconnect();
		}
	}
	

	public List<WorkOrder> getMotList() {
		return motList;
	}

	public void setMotList(List<WorkOrder> motList) {
		this.motList = motList;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	
	
}
