/*
 * Resolves each setting lazily: getSetting tries the system property first, then the properties
 * that loadSettings reads once under the class lock, which also fixes the settings directory. The
 * public getters add defaults on top of getSetting. getConfigurationFilename resolves relative
 * names against the settings directory, and getInstrumentConfiguration builds the XML
 * configuration once from one such name. Nothing resets the cached settings, so changes to the
 * properties file need a restart.
 */
package edu.welrivex.lig.jms.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

/**
 * Serves the start-up settings of LOUI, read once from {@code loui.properties}: the file named by
 * the system property {@code loui.config}, else {@code ./loui.properties}, else
 * {@code ~/.loui/loui.properties}; without a file all defaults apply. A system property
 * {@code loui.<key>} overrides the key. Relative file names are resolved against the directory of
 * the settings file (the working directory when there is none).
 */
public final class JmsUtilities {

	private static final Logger logger = Logger.getLogger(JmsUtilities.class);

	private static final String DEFAULT_BROKER_ADDRESS = "tcp://localhost:61616";
	private static final String DEFAULT_PLUGIN_ID = "edu.welrivex.loui";

	private static Properties settings;
	/**
	 * Set only inside loadSettings, together with settings; callers must call loadSettings before
	 * reading it.
	 */
	private static File configurationDirectory;
	private static XMLConfiguration instrumentConfiguration;

	private JmsUtilities() {
	}

	/**
	 * @return setting {@code brokerAddress}, default tcp://localhost:61616
	 */
	public static String getBrokerAddress() {
		String address = getSetting("brokerAddress");
		return (address == null) ? DEFAULT_BROKER_ADDRESS : address;
	}

	/**
	 * @return setting {@code instrumentId} (e.g. "lmi"), or null when not set
	 */
	public static String getInstrumentId() {
		return getSetting("instrumentId");
	}

	/**
	 * @return setting {@code hardwareId}, default the instrument id
	 */
	public static String getHardwareId() {
		String id = getSetting("hardwareId");
		// E.g. instrumentId=lmi and no hardwareId gives "lmi"; with neither set the result is
		// null.
		return (id == null) ? getInstrumentId() : id;
	}

	/**
	 * @return setting {@code loisMachineName}, or null when not set; when set, the LOIS topics are
	 *         named {@code LOUI.<name>.<topic>} on the broker
	 */
	public static String getLoisMachineName() {
		return getSetting("loisMachineName");
	}

	/**
	 * @return setting {@code pluginId}, else the symbolic name of the bundle defining the running
	 *         product, else "edu.welrivex.loui"; never null
	 */
	public static String getPluginId() {
		String id = getSetting("pluginId");
		if (id != null) {
			return id;
		}
		try {
			// Platform.getProduct is null when no product is running; the catches cover running
			// outside the Eclipse platform.
			IProduct product = Platform.getProduct();
			if (product != null && product.getDefiningBundle() != null) {
				return product.getDefiningBundle().getSymbolicName();
			}
		} catch (RuntimeException e) {
			logger.debug("getPluginId() - no running product", e);
		} catch (LinkageError e) {
			logger.debug("getPluginId() - no running product", e);
		}
		return DEFAULT_PLUGIN_ID;
	}

	/**
	 * Returns the file named by a setting, resolved against the settings directory. Defaults:
	 * {@code xmlConfigurationFile} = config.xml, {@code cameraConfigurationFile} =
	 * cameraConfiguration.xml, any other key = the key itself.
	 * 
	 * @param key the setting key
	 * @return the file path; never null
	 */
	public static String getConfigurationFilename(String key) {
		String name = getSetting(key);
		if (name == null) {
			if ("xmlConfigurationFile".equals(key)) {
				name = "config.xml";
			} else if ("cameraConfigurationFile".equals(key)) {
				name = "cameraConfiguration.xml";
			} else {
				name = key;
			}
		}
		File file = new File(name);
		// E.g. name "config.xml" with the settings file in /a/b gives /a/b/config.xml; an absolute
		// name is returned unchanged.
		if (!file.isAbsolute()) {
			// The name may have come from a system property, so the settings may not be loaded yet
			// and the directory still null.
			loadSettings();
			file = new File(configurationDirectory, name);
		}
		return file.getPath();
	}

	/**
	 * Returns the instrument configuration, the XML file of {@code xmlConfigurationFile}, loaded once
	 * with list splitting off and reloaded when the file changes.
	 * 
	 * @return the configuration; empty when the file cannot be read; never null
	 */
	public static synchronized XMLConfiguration getInstrumentConfiguration() {
		if (instrumentConfiguration == null) {
			XMLConfiguration config = new XMLConfiguration();
			// With delimiter parsing off, a value containing commas stays one string instead of
			// becoming a list.
			config.setDelimiterParsingDisabled(true);
			File file = new File(getConfigurationFilename("xmlConfigurationFile"));
			config.setFile(file);
			try {
				config.load();
				logger.info("Instrument configuration read from " + file.getAbsolutePath());
			} catch (ConfigurationException e) {
				// On failure the empty configuration is still cached below, so the read is not
				// retried on the next call.
				logger.error("getInstrumentConfiguration() - cannot read " + file.getAbsolutePath(), e);
			}
			// Set after the first load; FileChangedReloadingStrategy reloads the file on later
			// access once its modification time changes.
			config.setReloadingStrategy(new FileChangedReloadingStrategy());
			instrumentConfiguration = config;
		}
		return instrumentConfiguration;
	}

	/**
	 * @return the trimmed value of a setting (system property loui.&lt;key&gt; first), without a
	 *         trailing " # comment"; null when absent or blank
	 */
	private static String getSetting(String key) {
		String value = System.getProperty("loui." + key);
		if (value == null) {
			value = loadSettings().getProperty(key);
		}
		if (value == null) {
			return null;
		}
		// Only a '#' preceded by whitespace starts a comment: "lmi   # camera" gives "lmi", but
		// "a#b" is kept whole.
		value = value.replaceFirst("\\s+#.*$", "").trim();
		// A blank value counts as absent, so "brokerAddress=" still gives the default address.
		return (value.length() == 0) ? null : value;
	}

	private static synchronized Properties loadSettings() {
		if (settings == null) {
			settings = new Properties();
			File file = findSettingsFile();
			if (file == null) {
				configurationDirectory = new File(System.getProperty("user.dir"));
				logger.info("No loui.properties found; using default settings");
			} else {
				// Taking the absolute file first gives a parent even for a bare "loui.properties",
				// whose own getParentFile is null.
				configurationDirectory = file.getAbsoluteFile().getParentFile();
				InputStream in = null;
				try {
					in = new FileInputStream(file);
					settings.load(in);
					logger.info("Settings read from " + file.getAbsolutePath());
				} catch (IOException e) {
					// The properties stay empty or partly loaded and are not read again, so
					// defaults fill the gaps.
					logger.error("loadSettings() - cannot read " + file.getAbsolutePath(), e);
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						logger.error("loadSettings()", e);
					}
				}
			}
		}
		return settings;
	}

	private static File findSettingsFile() {
		String path = System.getProperty("loui.config");
		// This path is used even when no file exists there; loading then fails, is logged, and the
		// defaults apply.
		if (path != null && path.trim().length() > 0) {
			return new File(path.trim());
		}
		// Resolved against the working directory.
		File file = new File("loui.properties");
		if (file.isFile()) {
			return file;
		}
		file = new File(new File(System.getProperty("user.home"), ".loui"), "loui.properties");
		if (file.isFile()) {
			return file;
		}
		return null;
	}
}
