/**
 * Callback for one image frame with its size and channel index.
 */
public interface VideoListenerPb {
    void onImageArrival(byte[] buffer, int length, int width, int height, int channelIndex);
}
