/*
 * Stand-in (stubs/, not part of the program): starts every server stand-in on loopback, each on the port of its
 * setting (system property stubs.<name>.port), prints where each listens, and runs until it is stopped.
 *   java -cp stubs/target/classes stubs.servers.Servers
 */
package stubs.servers;

public final class Servers {

	private Servers() {
	}

	/** The port of the stand-in name: the system property stubs.<name>.port, else the default. */
	static int port(String name, int defaultPort) {
		return Integer.getInteger("stubs." + name + ".port", defaultPort).intValue();
	}

	private static void started(String name, int port, String standsFor) {
		System.out.println(name + " on 127.0.0.1:" + port + " (" + standsFor + ")");
	}

	public static void main(String[] args) throws Exception {
		// one line a stand-in: started(name, new X(port(name, default)).start().port(), what it stands in for)
	}
}
