/**
 * Holds one int state beside codes for stopped, paused and running.
 */
class Np_PlayerState
{
	public static final int kStateStopped = 0;
	public static final int kStatePaused = 1;
	public static final int kStateRunning = 2;
	
	int state;
}
