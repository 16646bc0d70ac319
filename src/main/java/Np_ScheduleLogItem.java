/*
 * One camera schedule span, start and end Dates kept by reference, plus an int schedule type.
 */
import java.util.Date;

class Np_ScheduleLogItem
{	
	int		  	m_camID;
	Date 	m_startTime;
	Date 	m_endTime;
    int			m_scheduleType;
    
	public Np_ScheduleLogItem(int camID, Date startTime, Date endTime, int scheduleType) {
		super();
		m_camID = camID;
		this.m_startTime = startTime;
		this.m_endTime = endTime;
        this.m_scheduleType = scheduleType;
	}
};
