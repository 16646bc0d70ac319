/*
 * Keeps a list of PlayerInfo records keyed by handle value, so callers can add and remove records
 * and set or read their start and end times. Each method except the constructor holds
 * m_infoListLock while it scans the list. Each lookup is a linear scan that acts on the first
 * record whose handle matches.
 */
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class PlayerInfoMgr
{
	List<PlayerInfo> m_playerInfoList;
	/**
	 * The lock is public, so outside code can synchronize on it too.
	 */
	public Object m_infoListLock = new Object();
	
	PlayerInfoMgr()
	{
		m_playerInfoList = new ArrayList<PlayerInfo>();
	}
	
	/**
	 * Duplicates are not rejected. Later lookups, updates and removals reach only the first
	 * matching record.
	 */
	void AddPlayerInfo(PlayerInfo info)
	{
		synchronized(m_infoListLock)
		{
			m_playerInfoList.add(info);
		}
	}
	
	void RemovePlayerInfo(SDKHandle playerHandle)
	{
		synchronized(m_infoListLock)
		{
			for (int i = 0; i < m_playerInfoList.size(); i++)
			{
				if (m_playerInfoList.get(i).m_playerHandle == playerHandle.handleValue)
				{
					m_playerInfoList.remove(i);
					break;
				}
			}
		}
	}
	
	void SetStartTime(SDKHandle playerHandle, Date time)
	{
		synchronized(m_infoListLock)
		{
			for (int i = 0; i < m_playerInfoList.size(); i++)
			{
				if (m_playerInfoList.get(i).m_playerHandle == playerHandle.handleValue)
				{
					// Going through Calendar stores a separate Date object rather than the
					// caller's instance.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(time);					
					m_playerInfoList.get(i).m_startTime = calendar.getTime();
					break;
				}
			}
		}
	}
	
	void SetEndTime(SDKHandle playerHandle, Date time)
	{
		synchronized(m_infoListLock)
		{
			for (int i = 0; i < m_playerInfoList.size(); i++)
			{
				if (m_playerInfoList.get(i).m_playerHandle == playerHandle.handleValue)
				{
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(time);					
					m_playerInfoList.get(i).m_endTime = calendar.getTime();
					break;
				}
			}
		}
	}
	
	Date GetStartTime(SDKHandle playerHandle)
	{
		synchronized(m_infoListLock)
		{
			for (int i = 0; i < m_playerInfoList.size(); i++)
			{
				if (m_playerInfoList.get(i).m_playerHandle == playerHandle.handleValue)
				{
					return m_playerInfoList.get(i).m_startTime;
				}
			}
		}
		
		// Null means no record matched. A matched record whose start time was never set also
		// yields null, from the line above.
		return null;		
	}
	
	Date GetEndTime(SDKHandle playerHandle)
	{
		synchronized(m_infoListLock)
		{
			for (int i = 0; i < m_playerInfoList.size(); i++)
			{
				if (m_playerInfoList.get(i).m_playerHandle == playerHandle.handleValue)
				{
					return m_playerInfoList.get(i).m_endTime;
				}
			}
		}
		
		return null;
	}
}
