/*
 * Keeps RemoteCamera objects, found by camera id or channel index through linear scans, and reads
 * or updates a found camera's fields by id. Lookups for an absent id return fixed fallbacks: error
 * connect state, drop play state and channel -1. Setters for an absent id do nothing.
 */
import java.util.ArrayList;
import java.util.List;

class RemoteCameraMgr
{
	List<RemoteCamera> m_camList = new ArrayList<RemoteCamera>();
			
	public void AddCamera(RemoteCamera cam)
	{
		// A camera whose id is already listed is dropped, so ids stay unique.
		if (FindCamera(cam.m_camID) == null)
		{
			m_camList.add(cam);
		}	
	}
	
	public void RemoveCamera(long camID)
	{
		for (int i = 0; i < m_camList.size(); i++)
		{
			if (m_camList.get(i).m_camID == camID)
			{
				m_camList.remove(i);
				// Because ids are unique, stopping at the first match removes the only entry.
				return;
			}
		}
	}
	
	public int GetCameraCount()
	{
		return m_camList.size();
	}
	
	public RemoteCamera FindCamera(long camID)
	{
		for (int i = 0; i < m_camList.size(); i++)
		{
			if (m_camList.get(i).m_camID == camID)
			{
				return m_camList.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Passing an int selects this overload, while a long selects the id lookup.
	 */
	public RemoteCamera FindCamera(int chIndex)
	{
		// -1 is the channel value that means none, so it never matches.
		if (chIndex == -1)
			return null;

		for (int i = 0; i < m_camList.size(); i++)
		{
			if (m_camList.get(i).m_chIndex == chIndex)
			{
				return m_camList.get(i);
			}
		}
		
		return null;
	}
	
	public camConnectState GetCameraConnectState(long camID)
	{
		RemoteCamera cam = FindCamera(camID);
		if (cam != null)
		{
			return cam.m_connectState;
		}
		
		return camConnectState.camState_Error;		
	}
	
	public void SetCameraConnectState(long camID, camConnectState connectState)
	{
		RemoteCamera cam = FindCamera(camID);		
		if (cam != null)
		{
			cam.m_connectState = connectState;
		}
	}	
	
	public camPlayState GetCameraPlayState(long camID)
	{
		RemoteCamera cam = FindCamera(camID);
		if (cam != null)
		{
			return cam.m_playState;
		}
		
		return camPlayState.camPlay_Drop;		
	}
	
	public void SetCameraPlayState(long camID, camPlayState playState)
	{
		RemoteCamera cam = FindCamera(camID);		
		if (cam != null)
		{
			cam.m_playState = playState;
		}
	}	
	
	public int GetCameraChIndex(long camID)
	{
		RemoteCamera cam = FindCamera(camID);
		if (cam == null)
			return -1;
		else
			return cam.m_chIndex;
	}	
	
	public long[] GetSessionList()
	{
		// With no cameras this returns null, not an empty array.
		long sessionList[] = null;
		int camListSize = m_camList.size();
		
		if (camListSize != 0)
		{
			sessionList = new long[camListSize];		
			
			for (int i = 0; i < camListSize; i++)
			{
				sessionList[i] = m_camList.get(i).m_session;
			}
		}
		
		return sessionList;
	}
	
	/**
	 * An unknown id is ignored without any signal.
	 */
	public void UpdateCameraRecordingState(long camID, NpDefine.CameraRecordingState state)
	{
		RemoteCamera cam = FindCamera(camID);
		if (cam != null)
		{
			cam.m_recordingState = state;
		}		
	}
}
