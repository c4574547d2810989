/*
 * Defines an OSGi bundle activator whose start and stop callbacks only write an info log line
 * each; it registers nothing and keeps no state.
 */
package de.ag.cas.casisp.jsonsplitter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
//just a simple activator

	private static final transient Log log = LogFactory.getLog(Activator.class.getName());

	/*
	 * (non-Javadoc)
	 *
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.
	 * framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) {
		log.info("JsonSplitter started");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework
	 * .BundleContext)
	 */
	@Override
	public void stop(BundleContext context) {
		log.info("JsonSplitter stopped");
	}
}
