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
		started("cti", new CtiSimulator(port("cti", 5555)).start().port(), "the desktop CTI simulator, 020 desktop.*");
		started("aes", new CtiConnector(port("aes", 18191)).start().port(), "the CTI connector /aesconnector, 020 ir.*; sage.cti.localport");
		started("ic", new IcConnector(port("ic", 18192)).start().port(), "the IC connector /icconnector, 025; sage.ic.localport");
		started("oceana", new OceanaRest(port("oceana", 18193)).start().port(), "the Oceana REST services, 009; the item's cluster address");
	}
}
