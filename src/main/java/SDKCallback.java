/**
 * Callbacks from the SDK's threads, dispatched by NuSDKJni.
 */
public interface SDKCallback {
	void VideoCallback(byte[] buffer, int length, int width, int height, long index);
	void AudioCallback(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels, long index);
	void ErrorCallback(int error, long index);
	void EventCallback(Np_EventLogItem logItem);
}
