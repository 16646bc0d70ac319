/*
 * Pairs a player handle value with start and end times, which start as null.
 */
import java.util.Date;

class PlayerInfo
{	
	public long m_playerHandle;
	public Date m_startTime;
	public Date m_endTime;
	
	PlayerInfo()
	{
		m_playerHandle = 0;
		m_startTime = null;
		m_endTime = null;
	}
	
	PlayerInfo(SDKHandle playerHandle)
	{
		this.m_playerHandle = playerHandle.handleValue;
	}
}
