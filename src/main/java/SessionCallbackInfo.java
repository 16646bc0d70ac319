/**
 * Record that pairs a session and its callback ID with a central ID and the video and audio
 * listeners stored for it.
 */
class SessionCallbackInfo
{
	int m_centralID;
	long m_session;
	long m_callbackID;
	VideoListenerPb m_videoListener;
	AudioListenerPb m_audioListener;

	SessionCallbackInfo(int centralID, long session, long callbackID, VideoListenerPb videoListener, AudioListenerPb audioListener)
	{
		m_centralID = centralID;
		m_session = session;
		m_callbackID = callbackID;
		m_videoListener = videoListener;
		m_audioListener = audioListener;
	}
}
