/**
 * Integer event type codes: 0 to 9 cover motion variants, foreign, missing, focus, occlusion and
 * device motion, while signal loss stands apart at 50.
 */
class Np_EventType
{
	public static final int kEventMotion_1 = 0;
	public static final int kEventForeign = 1;
	public static final int kEventMissing = 2;
	public static final int kEventFocus = 3;
	public static final int kEventOcclusion = 4;
	public static final int kEventMotion_2 = 5;
	public static final int kEventMotion_3 = 6;
	public static final int kEventMotion_4 = 7;
	public static final int kEventMotion_5 = 8;
	public static final int kEventMotion_Device = 9;
	public static final int kEventSignalLost = 50;
   
}
