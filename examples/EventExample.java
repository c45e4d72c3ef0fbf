import com.hp.ov.event.PmdEventSession;
import com.hp.ov.event.PmdTimeoutException;

/**
 * <p>Listens for events, or sends one, through a PmdEventSession.</p>
 * <pre>
 * EventExample [-d] listen [SECONDS]
 * EventExample [-d] send AGENT_IP EVENT_OID [VARBIND ...]
 * </pre>
 * A VARBIND is "OID TYPE VALUE"; -d turns the native trace on.
 */
public class EventExample
{
	public static void main(String[] args) throws Exception
	{
		int a = 0;
		if (args.length > 0 && args[0].equals("-d")) {
			PmdEventSession.enableDbg(true);
			a++;
		}
		if (args.length > a && args[a].equals("listen")) {
			listen(args.length > a + 1 ? Long.parseLong(args[a + 1]) : -1);
		} else if (args.length > a + 2 && args[a].equals("send")) {
			String[] varbinds = new String[args.length - a - 3];
			System.arraycopy(args, a + 3, varbinds, 0, varbinds.length);
			send(args[a + 1], args[a + 2], varbinds);
		} else {
			System.err.println("usage: EventExample [-d] listen [SECONDS]");
			System.err.println("       EventExample [-d] send AGENT_IP EVENT_OID [VARBIND ...]");
			System.exit(2);
		}
	}

	// seconds < 0 waits with no timeout
	static void listen(long seconds)
	{
		PmdEventSession session = new PmdEventSession("EventExample");
		try {
			while (true) {
				if (seconds < 0) {
					System.out.println(session.getNextEvent());
				} else {
					System.out.println(session.getNextEventOrTimeout(seconds, 0));
				}
			}
		} catch (PmdTimeoutException ex) {
			System.out.println(ex.getMessage());
		} finally {
			session.dispose();
		}
	}

	static void send(String agentIp, String oid, String[] varbinds)
	{
		// dotted IPv4 text to a long, highest byte first
		String[] parts = agentIp.split("\\.");
		long addr = 0;
		for (int i = 0; i < parts.length; i++) {
			addr = (addr << 8) | Integer.parseInt(parts[i]);
		}
		PmdEventSession session = new PmdEventSession("EventExample");
		try {
			System.out.println("sendEvent: " + session.sendEvent(addr, oid, varbinds));
		} finally {
			session.dispose();
		}
	}
}
