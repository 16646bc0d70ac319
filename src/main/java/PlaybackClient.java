/*
 * Wraps a native playback SDK singleton for recorded video: Create_Handle opens a client handle,
 * players are created on it, sessions are attached per channel, and the navigation calls pass a
 * player's handle value straight through. Several SDK calls report results through fields of the
 * SDK object such as _handle, _player, _stSession, _speed and _playerState, which are read
 * directly after a zero status. The client registers itself with the SDK and routes video and
 * audio frames by callback index to the listeners stored when a session was attached. Each
 * player's start and end times are kept locally once OpenRecord succeeds.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlaybackClient implements SDKCallback
{
	NuSDKJni m_clientSDK;
	/**
	 * Stays 0 until Create_Handle succeeds; GetCamName returns an empty string while it is 0.
	 */
	public long m_handle; // handle of this playback client
	SessionCallbackMgr m_sessionCallbackMgr;
	/**
	 * Holds start and end times per player handle, filled by OpenRecord and read by GetStartTime,
	 * GetEndTime and GetTotalTime.
	 */
	PlayerInfoMgr m_playerInfoMgr = null;
	RemoteCameraPbMgr m_remoteCamPbMgr = null;
		
	public PlaybackClient()
	{
		m_handle = 0;
		m_clientSDK = NuSDKJni.GetInstance();
		m_sessionCallbackMgr = new SessionCallbackMgr();
		m_clientSDK.RegistryCallbackInterface(this);
		m_playerInfoMgr = new PlayerInfoMgr();
		m_remoteCamPbMgr = new RemoteCameraPbMgr();
	}
	
	/**
	 * Returns the SDK status; only on 0 does it copy the handle and build the camera list, one
	 * entry per ';'-separated item of the camera info, so "a;b;c" registers channels 0, 1 and 2
	 * with names fetched by position.
	 */
	public int Create_Handle(String userName, String passwd, String ipAddress, long port)
	{
		int ret = m_clientSDK.Create_Handle_Java(LVApplet.MainConsolePlayback, userName, passwd, ipAddress, port);
		if (ret == 0)
		{
			m_handle = m_clientSDK._handle;
			
			CameraInfoClass camInfo = new CameraInfoClass();
			m_clientSDK.GetCameraInfo(camInfo);
			
			String[] camLocalIDs = camInfo.cameraInfo.split(";");
			for (int i = 0; i < camLocalIDs.length; i++)
			{
				String camName = m_clientSDK.GetCameraName(i);
				m_remoteCamPbMgr.AddRemoteCam(i,camName);
			}
		}
		return ret;
	}		
	
	public int Destroy_Handle()
	{
		// The camera list is cleared before the native destroy call and whatever status that call
		// returns.
		m_remoteCamPbMgr.ClearAllRemoteCam();
		return m_clientSDK.Destroy_Handle_Java(m_handle);
	}
	
	public int CreatePlayer(SDKHandle playerHandle)
	{
		// Reset first so a failed create leaves the caller's handle at 0.
		playerHandle.handleValue = 0;
		int result = m_clientSDK.PlayBack_CreatePlayer_Java(m_handle);
		if (result == 0)
		{
			playerHandle.handleValue = m_clientSDK._player;
			m_playerInfoMgr.AddPlayerInfo(new PlayerInfo(playerHandle));
		}
		
		return result;
	}
	
	public int DestroyPlayer(SDKHandle playerHandle)
	{
		// The local player record is removed and the handle zeroed only when the SDK reports
		// success.
		int result = m_clientSDK.PlayBack_DestroyPlayer_Java(playerHandle.handleValue);
		if (result == 0)
		{
			m_playerInfoMgr.RemovePlayerInfo(playerHandle);
			playerHandle.handleValue = 0;
		}
		
		return result;
	}	
	
	public int AttachSession(SDKHandle playerHandle, int channelIndex, SDKHandle sessionHandle, VideoListenerPb videolistener, AudioListenerPb audiolistener)
	{
		sessionHandle.handleValue = 0;
		
		int result = m_clientSDK.PlayBack_AttachSession_Java(playerHandle.handleValue, channelIndex);
		if (result == 0)
		{
			// Keys the listeners by the new session and callback ID, which VideoCallback and
			// AudioCallback later use to find them.
			m_sessionCallbackMgr.AddSessionCallback(channelIndex, m_clientSDK._stSession, m_clientSDK._callbackID, videolistener, audiolistener);
			sessionHandle.handleValue = m_clientSDK._stSession;			
		}
		
		return result;		
	}
	
	public int DetachSession(SDKHandle playerHandle, SDKHandle sessionHandle)
	{
		int ret = m_clientSDK.PlayBack_DetachSession_Java(playerHandle.handleValue, sessionHandle.handleValue);
		if (ret == 0)
		{
			m_sessionCallbackMgr.RemoveSessionCallback(sessionHandle.handleValue);
			sessionHandle.handleValue = 0;
		}
		
		return ret;
	}
	
	public int GetServerInfo(Np_ServerInfo serverInfo)
	{
		return m_clientSDK.GetServerInfo_Java(m_handle, serverInfo);
	}
	
	public String GetCamName(int channelIndex)
	{
		if (m_handle == 0)
			return "";
		
		return m_remoteCamPbMgr.GetCamName(channelIndex);
	}
	
	public int Seek(SDKHandle playerHandle, Date seekTime)
	{
		return m_clientSDK.PlayBack_Seek_Java(playerHandle.handleValue, seekTime);
	}
	
	/**
	 * Times are stored only on success, so GetTotalTime returns 0 for a player whose record was
	 * never opened.
	 */
	public int OpenRecord(SDKHandle playerHandle, Date startTime, Date endTime)
	{
		int ret = m_clientSDK.PlayBack_OpenRecord_Java(playerHandle.handleValue, startTime, endTime);
		if (ret == 0)
		{
			m_playerInfoMgr.SetStartTime(playerHandle, startTime);
			m_playerInfoMgr.SetEndTime(playerHandle, endTime);
		}
		
		return ret;
	}
	
	public int Play(SDKHandle playerHandle)
	{
		return m_clientSDK.PlayBack_Play_Java(playerHandle.handleValue);
	}
	
	public int Pause(SDKHandle playerHandle)
	{
		return m_clientSDK.PlayBack_Pause_Java(playerHandle.handleValue);
	}
	
	public int StepForward(SDKHandle playerHandle)
	{
		return m_clientSDK.PlayBack_StepForward_Java(playerHandle.handleValue);
	}
	
	public int StepBackward(SDKHandle playerHandle)
	{
		return m_clientSDK.PlayBack_StepBackward_Java(playerHandle.handleValue);
	}
	
	public int Next(SDKHandle playerHandle)
	{
		return m_clientSDK.PlayBack_Next_Java(playerHandle.handleValue);
	}

	public int Previous(SDKHandle playerHandle)
	{
		return m_clientSDK.PlayBack_Previous_Java(playerHandle.handleValue);
	}
	
	/**
	 * Returns 0 when the SDK call fails.
	 */
	public float GetPlaySpeed(SDKHandle playerHandle)
	{
		int ret = m_clientSDK.PlayBack_GetSpeed_Java(playerHandle.handleValue);
		if (ret == 0)
		{
			return m_clientSDK._speed;
		}
		return 0;
	}
	
	/**
	 * Doubles or halves the current speed along 0.0625, 0.125, 0.25, 0.5, 1, 2, 4, 8, 16, holding
	 * at either end, so 16 sped up stays 16. These powers of two are exact floats, so equality
	 * works for them; any other current speed, such as 3, resets to 1. A failed speed query
	 * returns its status without setting anything.
	 */
	public int SetPlaySpeed(SDKHandle playerHandle, boolean bSpeedUp)
	{
		int ret = m_clientSDK.PlayBack_GetSpeed_Java(playerHandle.handleValue);
		if (ret == 0)
		{
			float preSpeed = m_clientSDK._speed;
			float speed;
			if (preSpeed == 1)
			{
				speed = (bSpeedUp) ? 2 : 0.5f;
			}
			else if (preSpeed == 2)
			{
				speed = (bSpeedUp) ? 4 : 1;
			}
			else if (preSpeed == 4)
			{
				speed = (bSpeedUp) ? 8 : 2;
			}
			else if (preSpeed == 8)
			{
				speed = (bSpeedUp) ? 16 : 4;
			}
			else if (preSpeed == 16)
			{
				speed = (bSpeedUp) ? 16 : 8;
			}
			else if (preSpeed == 0.5f)
			{
				speed = (bSpeedUp) ? 1 : 0.25f;
			}
			else if (preSpeed == 0.25f)
			{
				speed = (bSpeedUp) ? 0.5f : 0.125f;
			}
			else if (preSpeed == 0.125f)
			{
				speed = (bSpeedUp) ? 0.25f : 0.0625f;
			}
			else if (preSpeed == 0.0625f)
			{
				speed = (bSpeedUp) ? 0.125f : 0.0625f;
			}
			else
			{
				speed = 1;
			}
			
			ret = m_clientSDK.PlayBack_SetSpeed_Java(playerHandle.handleValue, speed);
		}
		return ret;
	}
	
	public Date GetStartTime(SDKHandle playerHandle)
	{
		return m_playerInfoMgr.GetStartTime(playerHandle);
	}
	
	public Date GetEndTime(SDKHandle playerHandle)
	{
		return m_playerInfoMgr.GetEndTime(playerHandle);
	}
	
	public Date GetCurrentTime(SDKHandle playerHandle)
	{
		return m_clientSDK.PlayBack_GetTime_Java(playerHandle.handleValue);
	}
	
	/**
	 * Returns milliseconds from start to end, or 0 if either time is missing or end is not after
	 * start; 10:00:00 to 10:05:00 gives 300000.
	 */
	public long GetTotalTime(SDKHandle playerHandle)
	{
		Date startDate = GetStartTime(playerHandle);
		Date endDate = GetEndTime(playerHandle);
		
		long totalTime = 0;		
		if ((startDate != null) && (endDate != null))
		{
			if (endDate.after(startDate))
			{
				Calendar calendar = Calendar.getInstance();
				
				calendar.setTime(startDate);
				long startMilliSecond = calendar.getTimeInMillis();
				
				calendar.setTime(endDate);
				long endMilliSecond = calendar.getTimeInMillis();
				
				totalTime = endMilliSecond - startMilliSecond;			
			}
		}
		
		return totalTime;
	}
	
	public int GetPlayerState(SDKHandle playerHandle, Np_PlayerState playerState)
	{
		// The state is copied only on status 0, so on failure playerState keeps its earlier value.
		int ret = m_clientSDK.PlayBack_GetPlayerState_Java(playerHandle.handleValue);
		if (ret == 0)
		{
			playerState.state = m_clientSDK._playerState;
		}
		return ret;
	}
	
	public int RefreshRecordLogs()
	{
		return m_clientSDK.RefreshRecordLogs_Java(m_handle);
	}
	
	public int GetRecordDateList(List<Date> recordDateList)
	{
		return m_clientSDK.GetRecordDateList_Java(m_handle, recordDateList);
	}
	
	public int GetScheduleLogs(Date dateTime, List<Np_ScheduleLogItem> schLogList)
	{
		return m_clientSDK.GetScheduleLogs_Java(m_handle, dateTime, schLogList);
	}
	
	public int GetRecordLogs(Date dateTime, List<Np_RecordLogItem> recLogList)
	{
		return m_clientSDK.GetRecordLogs_Java(m_handle, dateTime, recLogList);
	}
	
	public int GetEventLogs(Date dateTime, List<Np_EventLogItem> evtLogList)
	{
		return m_clientSDK.GetEventLogs_Java(m_handle, dateTime, evtLogList);
	}
	
	public int SaveSnapShotImage(String fileName, byte[] imageBuffer, int imageSize, int width, int height)
	{
		return m_clientSDK.SaveSnapShotImage_Java(fileName, imageBuffer, imageSize, width, height);
	}
	
	public int AddImageWaterMark(String fileName, Date dateTime, String camName)
	{
		return m_clientSDK.AddImageWaterMark_Java(fileName, dateTime, camName);
	}
	
	@Override
	public void VideoCallback(byte[] buffer, int length, int width, int height, long index)
	{
		// Frames for an index with no registered session are dropped.
		SessionCallbackInfo info = m_sessionCallbackMgr.GetInfo(index);
		if (info != null)
		{
			info.m_videoListener.onImageArrival(buffer, length, width, height, info.m_centralID);
		}		
	}

	@Override
	public void AudioCallback(byte[] buffer, int length, int bitsPerSample,
			int samplesPerSec, int channels, long index)
	{
		SessionCallbackInfo info = m_sessionCallbackMgr.GetInfo(index);
		if (info != null)
		{
			info.m_audioListener.onSoundArrival(buffer, length, bitsPerSample, samplesPerSec, channels, info.m_centralID);
		}		
	}

	/**
	 * Errors and events from the SDK are ignored by this client.
	 */
	@Override
	public void ErrorCallback(int status, long callbackID)
	{
		//Do Nothing
	}

	@Override
	public void EventCallback(Np_EventLogItem eventLog)
	{
		//Do Nothing
	}

}
