/*
 * Stand-in for the MTS IoT client (not served by any registry): connects over MQTT (Eclipse Paho)
 * to the broker named in the key properties file, which a local Mosquitto broker serves in place
 * of MTS. Settings: clientId, broker (e.g. tcp://localhost:1883), workOrderTopic, resultsTopic.
 */
package uk.gov.dvsa.mot.iot.client;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import uk.gov.dvsa.mot.iot.client.data.WorkOrder;
import uk.gov.dvsa.mot.iot.util.IotUtil;

public class IotService {

	private final ObjectMapper objectMapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	private final MessageListener listener;
	private MqttClient client;
	private String workOrderTopic;
	private String resultsTopic;

	public IotService(MessageListener listener, String loc, String propFileName) {
		this.listener = listener;
		try {
			IotUtil config = IotUtil.getInstance(loc + propFileName);
			workOrderTopic = config.getConfig("workOrderTopic");
			resultsTopic = config.getConfig("resultsTopic");
			client = new MqttClient(config.getConfig("broker"), config.getConfig("clientId"), new MemoryPersistence());
			MqttConnectOptions options = new MqttConnectOptions();
			options.setConnectionTimeout(5);
			client.connect(options);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	/**
	 * Hands each work order on the work-order topic, retained ones included, to the listener
	 */
	public void subscribe() {
		try {
			client.subscribe(workOrderTopic, 1, (topic, message) -> listener
					.onMessage(objectMapper.readValue(message.getPayload(), WorkOrder.class)));
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	public void publish(String data) {
		try {
			client.publish(resultsTopic, data.getBytes("UTF-8"), 1, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {
		try {
			client.disconnect();
			client.close();
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
}
