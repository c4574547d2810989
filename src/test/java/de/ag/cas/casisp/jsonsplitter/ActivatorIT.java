/*
 * Boots an embedded Felix framework that installs and starts every bundle found in the target
 * directory, stops it again, and checks that the standard error captured during that lifecycle
 * holds both the start and the stop message.
 */
package de.ag.cas.casisp.jsonsplitter;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.apache.felix.main.AutoProcessor;
import org.junit.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class ActivatorIT {
	@Test
	public void startsInFelix() throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(AutoProcessor.AUTO_DEPLOY_ACTION_PROPERTY, "install,start");
		config.put(AutoProcessor.AUTO_DEPLOY_DIR_PROPERTY, "target");
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			Framework felix = new FrameworkFactory().newFramework(config);
			felix.init();
			// Auto-deploy needs the bundle context, which exists only after init, and must install
			// bundles before start so they start with the framework.
			AutoProcessor.process(config, felix.getBundleContext());
			felix.start();
			felix.stop();
			// A timeout of zero waits without limit, so the stop message is written before the
			// assertions read the log.
			felix.waitForStop(0);
		} finally {
			System.setErr(err);
			err.print(log);
		}
		assertTrue(log.toString().contains("JsonSplitter started"));
		assertTrue(log.toString().contains("JsonSplitter stopped"));
	}
}
