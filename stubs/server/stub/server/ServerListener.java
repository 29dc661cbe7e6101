// Starts the stand-in for the lending platform's API server (not the real one) when a test run
// starts: once per JVM; a port already taken means a stand-in already runs. Named in pom.xml's surefire config.
package stub.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StandIn.startDaemon();
	}
}
