public interface EventListener {
	/**
	 * Kênh một chiều, được sử dụng để nhận thông báo nhiều loại sự kiện
	 *
	 * @param type Numerical value of the event type
	 */
	void onEventArrival(int type, long time);
}
