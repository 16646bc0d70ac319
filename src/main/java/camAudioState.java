/**
 * A camera's audio states: off or on.
 */
enum camAudioState {
	camAudio_Off,
	camAudio_On
}
