/**
 * Callback that receives audio buffers with their length, sample format and channel index.
 */
public interface AudioListenerPb {
    void onSoundArrival(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels, int channelIndex);
}
