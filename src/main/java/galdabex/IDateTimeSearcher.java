/*
 * Declares what a date-and-time search backend offers: listing dates, building CameraRecordInfo
 * for a date, checking camera selections for records in a period, and previewing or setting
 * playback, with preview progress reported through IPreviewListener.
 */
package galdabex;

import java.awt.Image;
import java.util.Date;

public interface IDateTimeSearcher
{
	/**
	 * getDBType returns a plain int, the same type as these constants.
	 */
	public static final int	eDBType_Unknown		= -1;
	public static final int	eDBType_MC			= 0;
	public static final int	eDBType_NAS			= 1;
	public static final int	eDBType_MC_Old		= 2;

	public boolean IsEventSupported();
	
	public CameraRecordInfo.ScheduleType[] getSupportedScheduleTypeList();
	
	public int getDBType();
	
	public void RefreshData();
	
	public Date[] getDateList();
	
	public CameraRecordInfo[] fillDayRecordInfo(Date dt, boolean bEnableEvent);
	
	public Date hasRecordInPeriod(boolean[] ariCameraSelection, Date dtDayStart, Date dtDayEnd);
	
	public String getCameraName(int iCameraID);
	
	public void previewPeriod(int iCameraID, Date dtStart, Date dtEnd, Image imgPlay, IPreviewListener listener);
	
	public void stopPreview();
	
	public void setPlaybackPeriod(boolean[] ariWatchingSelection, Date dtStart, Date dtEnd);
	
	/**
	 * Callback passed to previewPeriod.
	 */
	public static interface IPreviewListener
	{
		public void updateImage();
		public void updateTime(Date dtPlay);
	};
}
