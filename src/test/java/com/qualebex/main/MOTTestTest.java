/*
 * Exercises MOTTest's collect and publish over MQTT against a Mosquitto broker started on a free
 * port for the whole class. Work orders are published as retained messages beforehand, so collect
 * receives them as soon as it subscribes. Results are caught by a Paho subscriber on the results
 * topic and parsed with Jackson. A second key file names a port where nothing listens, to cover
 * the not-connected case.
 */
package com.qualebex.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import uk.gov.dvsa.mot.iot.client.data.BrakeTestResult;
import uk.gov.dvsa.mot.iot.client.data.WorkOrder;

/**
 * MOTTest through the MTS client against a Mosquitto broker standing in for MTS.
 */
class MOTTestTest {

	/**
	 * Holds the key files; loc adds a trailing slash because the location and file name are joined
	 * by plain concatenation.
	 */
	@TempDir
	static Path dir;
	static Process mosquitto;
	static String broker;
	static String loc;

	/**
	 * Binding port 0 lets the system pick a free port, which is released when the socket closes so
	 * the next user can bind it.
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * The clientId is the file name itself; the work-order topic ends in # so one subscription
	 * covers every vehicle's topic.
	 */
	static void writeKeys(String name, String brokerAddress) throws Exception {
		Files.writeString(dir.resolve(name), "clientId=" + name + "\nbroker=" + brokerAddress
				+ "\nworkOrderTopic=mts/workorders/#\nresultsTopic=mts/results\n");
	}

	@BeforeAll
	static void startBroker() throws Exception {
		int port = freePort();
		// stderr is merged into stdout and both are discarded, so the broker's output never fills
		// an unread pipe.
		mosquitto = new ProcessBuilder("mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Tries a TCP connect up to 50 times, 100 ms apart; the loop ends either way, so a broker
		// that never starts shows up as failed assertions.
		for (int i = 0; i < 50; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		broker = "tcp://localhost:" + port;
		loc = dir.toString() + "/";
		writeKeys("keys1.properties", broker);
		// A second free port with nothing started on it, so connecting there is refused.
		writeKeys("down.properties", "tcp://localhost:" + freePort());
	}

	@AfterAll
	static void stopBroker() {
		mosquitto.destroy();
	}

	@Test
	void collectReadsRetainedWorkOrders() throws Exception {
		// QoS 1 and retained: the broker keeps the last message on each topic and delivers both to
		// any later wildcard subscriber, including MOTTest after this client has disconnected.
		MqttClient mts = new MqttClient(broker, "mts", new MemoryPersistence());
		mts.connect();
		mts.publish("mts/workorders/AB12CDE", "{\"vehicle\":{\"vrm\":\"AB12CDE\",\"model\":\"Ford Focus\"}}".getBytes(), 1, true);
		mts.publish("mts/workorders/CD34EFG", "{\"vehicle\":{\"vrm\":\"CD34EFG\",\"model\":\"VW Golf\"}}".getBytes(), 1, true);
		mts.disconnect();

		MOTTest motTest = new MOTTest();
		motTest.collect(loc, "keys1.properties");
		assertTrue(motTest.isConnected());
		// Two topics give two work orders; the test expects them in publishing order, AB12CDE
		// first.
		assertEquals(2, motTest.getMotList().size());
		WorkOrder first = motTest.getMotList().get(0);
		assertEquals("AB12CDE", first.getVehicle().getVrm());
		assertEquals("Ford Focus", first.getVehicle().getModel());
	}

	@Test
	void publishSendsTheWorkOrderWithItsResultAsJson() throws Exception {
		// Subscribing before publish matters because results are published unretained; capacity 1
		// fits the single expected message.
		BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
		MqttClient mts = new MqttClient(broker, "mts-results", new MemoryPersistence());
		mts.connect();
		mts.subscribe("mts/results", (topic, message) -> results.add(new String(message.getPayload())));

		WorkOrder workOrder = new ObjectMapper().readValue("{\"vehicle\":{\"vrm\":\"AB12CDE\",\"model\":\"Ford Focus\"}}",
				WorkOrder.class);
		BrakeTestResult result = new BrakeTestResult();
		result.setServiceBrakeEfficiency(45.2);
		result.setParkingBrakeEfficiency(20.5);
		workOrder.setBrakeTestResult(result);
		MOTTest motTest = new MOTTest();
		motTest.publish(loc, "keys1.properties", workOrder);

		assertTrue(motTest.isConnected());
		// poll waits up to 5 s; the JSON pointers check that the vehicle and both efficiencies
		// survived serialisation.
		JsonNode json = new ObjectMapper().readTree(results.poll(5, TimeUnit.SECONDS));
		assertEquals("AB12CDE", json.at("/vehicle/vrm").asText());
		assertEquals(45.2, json.at("/brakeTestResult/serviceBrakeEfficiency").asDouble());
		assertEquals(20.5, json.at("/brakeTestResult/parkingBrakeEfficiency").asDouble());
		mts.disconnect();
	}

	@Test
	void brokerDownIsNotConnected() {
		MOTTest motTest = new MOTTest();
		// The connection to the unused port fails, so isConnected reports false.
		motTest.collect(loc, "down.properties");
		assertFalse(motTest.isConnected());
	}
}
