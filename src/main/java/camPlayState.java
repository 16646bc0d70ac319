/**
 * A camera's play states: play, stop or drop.
 */
enum camPlayState {
	camPlay_Play,
	camPlay_Stop,
	camPlay_Drop
}
