/*
 * One camera event log entry: camera number, time, event type code and description, keeping the
 * given Date reference itself.
 */
import java.util.Date;

class Np_EventLogItem
{	
	int		  	m_camID;
	Date 	m_logTime;
	int			m_eventType;
    String m_eventDescription;
	public Np_EventLogItem(int camID, Date logTime, int eventType, String eventDescription) {
		super();
		m_camID = camID;
		this.m_logTime = logTime;
		m_eventType = eventType;
        this.m_eventDescription = eventDescription;
	}
};
