/*
 * The real ActiveMQ broker (BrokerService), run for LOUI: LOUI and the server
 * stand-in (StandIn) both connect to it. Nothing is persisted, no JMX.
 * Usage: Broker [URL]   (default tcp://localhost:61616)
 */
package loui.stubs;

import org.apache.activemq.broker.BrokerService;

public class Broker {

	public static void main(String[] args) throws Exception {
		String url = args.length > 0 ? args[0] : "tcp://localhost:61616";
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(url);
		broker.start();
		System.out.println("Broker running on " + url);
		// run until the process is stopped
		broker.waitUntilStopped();
	}
}
