/**
 * A camera's connection states: stopped, connecting, connected, running, or error.
 */
enum camConnectState {
	camState_Stopped,
	camState_Connecting,
	camState_Connected,
	camState_Running,
	camState_Error
}
