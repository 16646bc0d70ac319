/*
 * Holds a date and time as seven separate int fields, filled with zeros, copied unchecked from
 * arguments, or split out of a java.util.Date via a Calendar.
 */
import java.util.Calendar;
import java.util.Date;

class Np_DateTime {
	int	m_year;
	int 	m_month;
	int 	m_day;
	int 	m_hour;
	int 	m_minute;
	int 	m_second;
	int 	m_milliSecond;
	
	public Np_DateTime() 
	{
		m_year = 0;
		m_month = 0;
		m_day = 0;
		m_hour = 0;
		m_minute = 0;
		m_second = 0;
		m_milliSecond = 0;
	}
	
	public Np_DateTime(int year, int month, int day, int hour, int minute, int second, int milliSecond) 
	{
		m_year = year;
		m_month = month;
		m_day = day; 
		m_hour = hour;
		m_minute = minute;
		m_second = second;
		m_milliSecond = milliSecond;
	}
	
	public Np_DateTime(Date dateTime) {
		Calendar calendar =  Calendar.getInstance();
		calendar.setTime(dateTime);

		m_year = calendar.get(Calendar.YEAR);
		// Calendar months count from zero, so a January date gives 0 here, while the int
		// constructor stores whatever month it is handed.
		m_month = calendar.get(Calendar.MONTH);
		m_day = calendar.get(Calendar.DATE);
		m_hour = calendar.get(Calendar.HOUR_OF_DAY);
		m_minute = calendar.get(Calendar.MINUTE);
		m_second = calendar.get(Calendar.SECOND);
		m_milliSecond = calendar.get(Calendar.MILLISECOND);
	}
};
