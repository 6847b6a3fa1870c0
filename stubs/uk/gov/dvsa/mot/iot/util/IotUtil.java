/*
 * Stand-in for the MTS IoT client (not served by any registry): reads the settings of a key
 * properties file unzipped from the key zip.
 */
package uk.gov.dvsa.mot.iot.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class IotUtil {

	private final Properties properties = new Properties();

	private IotUtil(String propertiesPath) throws IOException {
		try (InputStream in = new FileInputStream(propertiesPath)) {
			properties.load(in);
		}
	}

	/**
	 * @return the settings of the properties file at propertiesPath, null if it cannot be read
	 */
	public static IotUtil getInstance(String propertiesPath) {
		try {
			return new IotUtil(propertiesPath);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getConfig(String key) {
		return properties.getProperty(key);
	}
}
