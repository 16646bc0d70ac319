/**
 * It has one abstract method, so a lambda can implement it.
 */
public interface EventListener {
	/**
	 * One-way channel, used to receive notifications of many kinds of events
	 *
	 * @param type Numerical value of the event type
	 */
	void onEventArrival(int type, long camID);
}
