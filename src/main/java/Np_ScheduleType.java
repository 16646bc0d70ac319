/**
 * Integer schedule type codes from 0 to 7; kScheduleRecordBoost comes after kScheduleUndefined, so
 * undefined is not the last value.
 */
class Np_ScheduleType
{
	public static final int kScheduleNone = 0;
	public static final int kScheduleRecordOnly = 1;
	public static final int kScheduleMotionDetectOnly = 2;
	public static final int kScheduleRecordAndMotionDetect = 3;
	public static final int kScheduleRecordMovingOnly = 4;
	public static final int kScheduleRecordOnEvent = 5;
	public static final int kScheduleUndefined = 6;
   public static final int kScheduleRecordBoost = 7;
}
