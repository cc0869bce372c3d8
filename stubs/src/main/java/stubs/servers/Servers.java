/*
 * Stand-in (stubs/, not part of the program): starts every server stand-in on loopback, each on the port of its
 * setting (system property stubs.<name>.port), prints where each listens, and runs until it is stopped.
 *   scripts/stubs.sh start|stop    (scripts/tomcat.sh start and stop call it)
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
		started("rest", new RestService(port("rest", 18089)).start().port(), "001_flow juju's REST service, /juju");
		started("notification", new NotificationService(port("notification", 18091)).start().port(),
				"notification web service (e-mail, SMS), /notification");
		started("vp", new VoicePlatformService(port("vp", 18092)).start().port(),
				"voice platform's runtime variables, /appruntimevars/<application>");
		started("soap", new InfoSoapService(port("soap", 18093)).start().port(), "SOAP service getInfo, /info");
		started("contextstore", new ContextStoreService(port("contextstore", 18094)).start().port(),
				"context store, /services/ContextStoreRest/cs/contexts");
		started("conversationstore", new ConversationStoreService(port("conversationstore", 18095)).start().port(),
				"conversation store, /EPWebServices/rest/conversation");
		started("eventing", new EventingService(port("eventing", 18096)).start().port(),
				"collaboration eventing connector, /services/EventingConnector/events");
		started("landingpad", new LandingPadService(port("landingpad", 18097)).start().port(), "AACC landing pads, /landingpad");
		started("cti", new CtiSimulator(port("cti", 5555)).start().port(), "the desktop CTI simulator, 020 desktop.*");
		started("aes", new CtiConnector(port("aes", 18191)).start().port(), "the CTI connector /aesconnector, 020 ir.*; sage.cti.localport");
		started("ic", new IcConnector(port("ic", 18192)).start().port(), "the IC connector /icconnector, 025; sage.ic.localport");
		started("oceana", new OceanaRest(port("oceana", 18193)).start().port(), "the Oceana REST services, 009; the item's cluster address");
		System.out.println("stand-ins started");
	}
}
