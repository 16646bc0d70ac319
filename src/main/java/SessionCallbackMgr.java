/*
 * Keeps session callback records under one lock, so adds, removals and lookups from different
 * threads do not interleave; records are removed by session and found by callback ID.
 */
import java.util.ArrayList;
import java.util.List;

class SessionCallbackMgr
{
	List<SessionCallbackInfo> m_infoList = new ArrayList<SessionCallbackInfo>();
	public Object m_infoListLock = new Object();

	/**
	 * The channel index is stored as the record's central ID.
	 */
	void AddSessionCallback(int channelIndex, long session, long callbackID, VideoListenerPb videoListener, AudioListenerPb audioListener)
	{
		synchronized(m_infoListLock)
		{
			m_infoList.add(new SessionCallbackInfo(channelIndex, session, callbackID, videoListener, audioListener));
		}
	}

	void RemoveSessionCallback(long session)
	{
		synchronized(m_infoListLock)
		{
			for (int i = 0; i < m_infoList.size(); i++)
			{
				if (m_infoList.get(i).m_session == session)
				{
					m_infoList.remove(i);
					// Only the first record for the session is removed; any duplicates stay.
					break;
				}
			}
		}
	}

	SessionCallbackInfo GetInfo(long callbackID)
	{
		synchronized(m_infoListLock)
		{
			for (int i = 0; i < m_infoList.size(); i++)
			{
				if (m_infoList.get(i).m_callbackID == callbackID)
				{
					return m_infoList.get(i);
				}
			}
		}

		return null;
	}
}
