/**
 * A handle value handed out by the SDK (player, session).
 */
public class SDKHandle {
	public long handleValue = 0;
}
