/*
 * Holds one camera's schedule slots, recorded time spans and timed events as three Vectors of
 * nested value types. The lists are filled by either constructor, grown with the Add methods and
 * reordered in place by the Sort methods. The getters hand out the same Vectors, so callers share
 * and can change this state.
 */
package galdabex;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.zip.DataFormatException;

public class CameraRecordInfo
{
	public enum EventType
	{
		GENERAL_MOTION,
		GENERAL_MOTION_DEVICE,
		FOREIGN_OBJECT,
		MISSING_OBJECT,
		LOSE_FOCUS,
		CAMERA_OCCLUSION,
		SIGNAL_LOST
	};
	public static class EventInfo
	{
		/**
		 * Display text for each event type. The static block fills it once with an entry for every
		 * EventType constant.
		 */
		public static final Map<EventType,String> mapEVENT_TYPE_DESC = new Hashtable<EventType,String>();
		static
		{
			mapEVENT_TYPE_DESC.put(EventType.GENERAL_MOTION, 		"General Motion");
			mapEVENT_TYPE_DESC.put(EventType.GENERAL_MOTION_DEVICE, "Motion From Camera");
			mapEVENT_TYPE_DESC.put(EventType.FOREIGN_OBJECT, 		"Foreign Object");
			mapEVENT_TYPE_DESC.put(EventType.MISSING_OBJECT, 		"Missing Object");
			mapEVENT_TYPE_DESC.put(EventType.LOSE_FOCUS, 			"Focus Lost");
			mapEVENT_TYPE_DESC.put(EventType.CAMERA_OCCLUSION, 		"Camera Block");
			mapEVENT_TYPE_DESC.put(EventType.SIGNAL_LOST, 			"Signal Lost");
		}
		
		public CameraRecordInfo.EventType	m_type;
		public Date			m_dtTime;
		/**
		 * Stores both values as given, with no check on either.
		 */
		public EventInfo(EventType type, Date dtTime)
		{
			m_type = type;
			m_dtTime = dtTime;
		}
	};
	public enum ScheduleType
	{
		OP_NONE, 
		OP_RECORD_ONLY, 
		OP_MOTION_DETECT_ONLY, 
		OP_RECORD_AND_MOTION_DETECT, 
		OP_RECORD_MOVING_ONLY, 
		OP_RECORD_ON_EVENT, 
		OP_UNDEFINED, 
		OP_RECORD_BOOST
	}
	public static class RecordInfo
	{
		public Date m_dtStartTime;
		public Date m_dtEndTime;
		/**
		 * Equal start and end times pass because before() is strict. A null argument throws
		 * NullPointerException from the comparison.
		 */
		public RecordInfo(Date dtStartTime, Date dtEndTime)
			throws DataFormatException
		{
			m_dtStartTime = dtStartTime;
			m_dtEndTime = dtEndTime;
			if ( dtEndTime.before( dtStartTime ) )
				throw new DataFormatException(
					"End time should not be earlier than start time"
				);
		}
	};
	public static class ScheduleInfo
	{
		public ScheduleType		m_type;
		/**
		 * No constructor sets this, so it starts false until a caller assigns it.
		 */
		public boolean			m_bRealClip;
		public Date				m_dtStartTime;
		public Date				m_dtEndTime;
		/**
		 * Applies the same time check as RecordInfo; a zero-length slot is accepted.
		 */
		public ScheduleInfo(ScheduleType type, Date dtStartTime, Date dtEndTime)
			throws DataFormatException
		{
			m_type = type;
			m_dtStartTime = dtStartTime;
			m_dtEndTime = dtEndTime;
			if ( dtEndTime.before( dtStartTime ) )
				throw new DataFormatException(
					"End time should not be earlier than start time"
				);
		}
	};
	
	/**
	 * -1 is only the field default; both constructors overwrite it.
	 */
	private int m_iCameraID = -1;
	private Vector<ScheduleInfo> m_asiScheduleList;
	private Vector<RecordInfo> m_ariRecordList;
	private Vector<EventInfo> m_aeiEventList;
	
	/**
	 * Copies the elements into new Vectors sized to each array, so later writes to the array slots
	 * do not reach this object. Null elements are kept.
	 */
	public CameraRecordInfo(int iCameraID,
				ScheduleInfo[] asiScheduleList, 
				RecordInfo[] ariRecordList,
				EventInfo[] areiEventList)
	{
		m_iCameraID = iCameraID;
		m_asiScheduleList = new Vector<ScheduleInfo>( asiScheduleList.length );
		for (int i=0; i<asiScheduleList.length; ++i)
			m_asiScheduleList.add( asiScheduleList[i] );
		m_ariRecordList = new Vector<RecordInfo>( ariRecordList.length );
		for (int i=0; i<ariRecordList.length; ++i)
			m_ariRecordList.add( ariRecordList[i] );
		m_aeiEventList = new Vector<EventInfo>( areiEventList.length );
		for (int i=0; i<areiEventList.length; ++i)
			m_aeiEventList.add( areiEventList[i] );
	}
	
	public CameraRecordInfo(int iCameraID,
				Collection<ScheduleInfo> asiScheduleList, 
				Collection<RecordInfo> ariRecordList,
				Collection<EventInfo> areiEventList)
	{
		m_iCameraID = iCameraID;
		// Each copy takes the collection's iteration order.
		m_asiScheduleList = new Vector<ScheduleInfo>( asiScheduleList );
		m_ariRecordList = new Vector<RecordInfo>( ariRecordList );
		m_aeiEventList = new Vector<EventInfo>( areiEventList );
	}
	
	public int getCameraID()
	{
		return m_iCameraID;
	}
	
	/**
	 * Returns the internal Vector itself, not a copy, so edits through it change this object.
	 */
	public Vector<ScheduleInfo> getScheduleList()
	{
		return m_asiScheduleList;
	}
	
	public Vector<RecordInfo> getRecordList()
	{
		return m_ariRecordList;
	}
	
	public Vector<EventInfo> getEventList()
	{
		return m_aeiEventList;
	}
	
	/**
	 * Appends without checking order or duplicates and returns the new size, e.g. 3 after adding
	 * to a two-entry list. Call SortSchedule afterwards if start-time order is needed.
	 */
	public int AddSchedule(ScheduleInfo si)
	{
		m_asiScheduleList.add( si );
		return m_asiScheduleList.size();
	}
	
	public int AddRecord(RecordInfo ri)
	{
		m_ariRecordList.add( ri );
		return m_ariRecordList.size();
	}
	
	public int AddEvent(EventInfo ei)
	{
		m_aeiEventList.add( ei );
		return m_aeiEventList.size();
	}
	
	public void SortSchedule()
	{
		// Collections.sort is stable, so schedules with equal start times keep their relative
		// order. A null start time throws.
		Collections.sort(
				m_asiScheduleList, 
				new Comparator<ScheduleInfo> () {
					public int compare(ScheduleInfo si1, ScheduleInfo si2)
					{
						return si1.m_dtStartTime.compareTo( si2.m_dtStartTime );
					}
				}
			);
	}
	
	/**
	 * Orders events by EventType declaration order, not by time, e.g. GENERAL_MOTION before
	 * SIGNAL_LOST. The stable sort leaves events of one type in their prior order, whatever their
	 * times.
	 */
	public void SortEvent()
	{
		Collections.sort(
				m_aeiEventList, 
				new Comparator<EventInfo> () {
					public int compare(EventInfo ei1, EventInfo ei2)
					{
						return ei1.m_type.compareTo( ei2.m_type );
					}
				}
			);
	}
}
