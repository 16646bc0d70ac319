/*
 * One camera recording span, with start and end Dates kept by reference.
 */
import java.util.Date;

class Np_RecordLogItem
{	
	int		  	m_camID;
	Date 	m_startTime;
	Date 		m_endTime;
	public Np_RecordLogItem(int camID, Date startTime, Date endTime) {
		super();
		m_camID = camID;
		this.m_startTime = startTime;
		this.m_endTime = endTime;
	}
	
	
};
