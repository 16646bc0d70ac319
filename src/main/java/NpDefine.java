/**
 * Shared integer codes for errors, camera connection states, events and command results, plus a
 * recording-state enum; since all are plain ints, camera event 0 equals Np_Result_OK, so a value's
 * meaning depends on its group.
 */
public class NpDefine {

    public static final int  Np_ERROR_SESSION_LOST                         =( 1005);
    public static final int  Np_ERROR_CONNECT_SUCCESS                      =( 1001);
    public static final int  Np_EVENT_CAMERA_RUNNING                       =( 0);
    public static final int  Np_EVENT_CAMERA_CONNECTING                    =( 1);
    public static final int  Np_EVENT_CAMERA_DROPPED                       =( 2);
    public static final int Np_EVENT_SERVER_CONNECTION_LOST = 0x0C28;
    public static final int Np_EVENT_RECORD_STATUS_UPDATE = 0x0C7C;

    // Everything is OK
    public static final int Np_Result_OK = 0;
    // Command failed
    public static final int Np_Result_FAILED = 4;

    /**
     * Constants keep declaration order, so ordinal() runs from 0 for camRecord_NoRecord to 3 for
     * camRecord_Motion.
     */
    public static enum CameraRecordingState {
        camRecord_NoRecord,
        camRecord_Recording,
        camRecord_Event,
        camRecord_Motion
    }
}
