/**
 * 该类用于存放摄像头数目和摄像头信息。
 */
public class CameraInfoClass {
	long cameraCount;
	String cameraInfo;

	/**
	 * Starts with zero cameras and an empty info string, so cameraInfo begins non-null.
	 */
	CameraInfoClass() {
		cameraCount = 0;
		cameraInfo = "";
	}
}
