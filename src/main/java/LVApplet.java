/*
 * Shows live camera video in a web page as an applet. Each frame is composed with overlays into
 * one off-screen image in onImageDraw, and update paints that image. Page scripts drive it through
 * public methods (login, camera selection, play, stop, drop, PTZ and SendWebCmd), and it reports
 * back by evaluating JavaScript calls through HtmlSender. One java.util.Timer runs the preview
 * task and four periodic jobs on a single background thread, so queued commands, reconnect
 * attempts, continuous digital PTZ and status refreshes never overlap each other. Digital PTZ
 * state is split across the held-button command, the click-to-move vector and the navigator
 * rectangles. Page calls, mouse handlers and onImageDraw write that state, and the timer jobs read
 * it.
 */
import galdabex.SnapShotDialog;
import galdabex.res.Resource;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Implements EventListener so server and camera events arrive in onEventArrival, ActionListener
 * for the popup menu items, and MouseMotionListener for the digital PTZ cursor and drag. Presses
 * and releases arrive through processMouseEvent instead.
 */
public class LVApplet extends Applet implements EventListener, ActionListener, FocusListener, MouseMotionListener
{
	public static final int MainConsoleLiveview = 1;
	public static final int MainConsolePlayback = 2;

	/**
	 * Fractions of the applet size that place the digital PTZ navigator: the full navigator spans
	 * 0.9 to 0.99 of width and height, and the minimized square spans 0.97 to 0.99.
	 */
	public static final float DPTZ_DISP_FULL = 0.9f;
	public static final float DPTZ_DISP_MIN = 0.97f;
	public static final float DPTZ_DISP_END = 0.99f;

	private int			m_width;
	private int			m_height;

    /**
     * Static, so this one lock serializes composing in onImageDraw and painting in update across
     * every instance of this applet in the JVM, not only this one.
     */
    public static Object m_imageLock = new Object();
    public BufferedImage m_imageBuffer;
    public Image m_image;

    /**
     * Record-state icons drawn in the frame's top-right corner. All three are placed using the
     * record icon's width, which is set after all three reads, so any read failure leaves it 0.
     */
    private Image m_imageRecordState_Record = null;
    private Image m_imageRecordState_Event = null;
    private Image m_imageRecordState_Motion = null;
    private int m_imageStateWidth = 0;

    public NuPreview m_nuPreview;
    public Timer m_timer;	
    
    /**
     * Digital PTZ command the page is holding down. The PTZ direction and zoom methods write it,
     * and DoContinuousDPTZ applies it every 50 ms until it returns to DPTZCmd_No.
     */
    public DPTZCmd m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
	
    /**
     * Server address and credentials from the latest login; CheckNeedReconnect reuses them after
     * the connection drops.
     */
    public LiveviewClient m_LiveviewClient = null;
    public String m_ServerIP = "";
    public long m_ServerPort = 0;
    public String m_UserName = "";
    public String m_Password = "";
    
    /**
     * OSD timestamp text, reformatted by onImageDraw at most once per second instead of on every
     * frame.
     */
    private String m_strOSDTime;
    private long m_lastOSDTimeUpdated=0;	
    /**
     * Start of the current 1000 ms blink cycle of the white view frame in the navigator.
     */
    private long m_lastDPTZFramed=0;
    
    /**
     * Top-left origin of the OSD text; the text bounds are subtracted so the top-left of the
     * glyphs lands here rather than their baseline.
     */
    private final static int OSD_X = 0;
    private final static int OSD_Y = 0;

    /**
     * Full navigator rectangle in the bottom-right corner, fixed in init.
     */
    private Rectangle		m_rcDPTZWnd = new Rectangle();
	/**
	 * Minimized navigator square, clicked to restore the full navigator.
	 */
	private Rectangle		m_rcDPTZMin = new Rectangle();
	/**
	 * Part of the navigator that marks the visible region. It is recomputed only when onImageDraw
	 * draws the full navigator and stays empty until then, so mouse tests against it fail before
	 * the first draw.
	 */
	private Rectangle		m_rcDPTZStatus = new Rectangle();
	/**
	 * True from a press inside the view frame (with digital PTZ on) until the next release.
	 */
	private boolean			m_bDragDPTZWindow = false;
	private boolean			m_bMinDPTZWindow = false;
    /**
     * Press point relative to the view frame's corner, kept so a drag moves the frame without it
     * jumping under the pointer.
     */
    private Point 			m_DPTZDragOffset = new Point();
    /**
     * Step applied per tick after a click outside the navigator, and the count of steps taken
     * (capped at 10). Before any click the vector is zero, so the capped steps at startup move by
     * nothing.
     */
    private Point 			m_DPTZMoveVector = new Point();
    private int				m_DPTZMoveCount = 0;
    
    /**
     * Queue of page commands that ProcessAsyncOperation runs on the timer thread; addAsyncCmd
     * rejects a command that is already queued.
     */
    private Vector<String> m_vecPrivilegedOps;

    /**
     * Snapshot manager bound to the preview, and its dialog, created on first use in
     * OnBtnSnapShot.
     */
    private NuPreview.SnapShotMgr m_snapshotMgr;
    private SnapShotDialog m_ssd;

    /**
     * Popup menu shown on a right press over a running camera; its items are re-added before each
     * showing.
     */
    private JPopupMenu		m_popupmenu = new JPopupMenu();
    private JMenuItem		m_jmiSnapshot = new JMenuItem();
    private JMenuItem		m_jmiDPTZ = new JMenuItem();
    private JMenuItem		m_jmiAudio = new JMenuItem();
    
    /**
     * The check icon marks an enabled menu option; the blank icon marks a disabled one.
     */
    private static Icon m_iconChecked = new ImageIcon(Resource.class.getResource("ok.png"));
    private static Icon m_iconNone = new ImageIcon(Resource.class.getResource("none.png"));
    
    private static Cursor m_cursorHand = new Cursor(Cursor.HAND_CURSOR);
    private static Cursor m_cursorCrossHair = new Cursor(Cursor.CROSSHAIR_CURSOR);
    private static Cursor m_cursorMove = new Cursor(Cursor.MOVE_CURSOR);
    
    /**
     * Set when the server connection is lost; CheckNeedReconnect polls it every 5 s.
     */
    private boolean m_bNeedReconnect = false;

    /**
     * 60-point font for the centred red camera-state text.
     */
    private Font m_statusOSDFont = null;
    
    @Override
    public void init() 
    {
    	// m_width and m_height are set only here, and the frame buffer, the preview and the
    	// navigator geometry are all sized from them.
    	m_width = getSize().width;
        m_height = getSize().height;
		
       	m_nuPreview = new NuPreview(m_width, m_height, this);
 
        // Every task below shares this one Timer thread, so they run one after another; the
        // preview task runs every 33 ms.
        m_timer = new Timer();
        m_timer.scheduleAtFixedRate(m_nuPreview, 0, 33);

        // The queue is created before the task that reads it is scheduled, because that task
        // starts with no delay.
        m_vecPrivilegedOps = new Vector<String>();
        
        m_timer.scheduleAtFixedRate(new TimerTask()
		{
        public void run() {ProcessAsyncOperation();}
		},0, 33);
        
        // Reconnect attempts every 5 s, acting only while m_bNeedReconnect is set.
        m_timer.scheduleAtFixedRate(new TimerTask()
		{
        public void run() {CheckNeedReconnect();}
		},0, 5000);

        // Digital PTZ stepping every 50 ms, covering both held-button moves and click-to-move
        // steps.
        m_timer.scheduleAtFixedRate(new TimerTask()
		{
        public void run() {DoContinuousDPTZ();}
		},0, 50);        
        
        // Status refresh every 2 s. It may first run before m_LiveviewClient is created below,
        // which its null check covers.
        m_timer.scheduleAtFixedRate(new TimerTask()
		{
        public void run() {UpdateStatusWnd();}
		},0, 2000);
        
        // Off-screen frame that onImageDraw composes into and update paints.
        BufferedImage imageBuffer = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_RGB);
        imageBuffer.getGraphics().setColor(Color.black);
        m_image = imageBuffer;
        
        // A read failure leaves the remaining icons null and m_imageStateWidth 0; onImageDraw
        // skips null icons.
        try {
        	m_imageRecordState_Record = ImageIO.read(getClass().getResource("/galdabex/res/record_icon32.png"));
        	m_imageRecordState_Motion = ImageIO.read(getClass().getResource("/galdabex/res/moving_icon32.png"));
        	m_imageRecordState_Event = ImageIO.read(getClass().getResource("/galdabex/res/event_icon32.png"));
        	m_imageStateWidth = m_imageRecordState_Record.getWidth(this);
        } catch (IOException e) {
        	System.out.println(e.getMessage());
        }
        
        // The applet receives server and camera events, and the preview receives video.
        m_LiveviewClient = new LiveviewClient();
        m_LiveviewClient.RegistryEventListener(this);
        m_LiveviewClient.RegistryVideoListener(m_nuPreview);

        m_strOSDTime = SimpleDateFormat.getDateTimeInstance().format(new Date());
        
        m_statusOSDFont = new Font(null, Font.PLAIN, 60);
		
		// Rounds to nearest by adding 0.5 before truncating. At 640x480 the navigator is 58x43 at
		// (576,432), and the minimized square is 13x10 at (621,466).
		m_rcDPTZWnd.x = (int)(m_width * DPTZ_DISP_FULL + 0.5f);
		m_rcDPTZWnd.y = (int)(m_height * DPTZ_DISP_FULL + 0.5f);
		m_rcDPTZWnd.width = (int)(m_width * (DPTZ_DISP_END - DPTZ_DISP_FULL) + 0.5f);
		m_rcDPTZWnd.height = (int)(m_height * (DPTZ_DISP_END - DPTZ_DISP_FULL) + 0.5f);

		m_rcDPTZMin.x = (int)(m_width * DPTZ_DISP_MIN + 0.5f);
		m_rcDPTZMin.y = (int)(m_height * DPTZ_DISP_MIN + 0.5f);
		m_rcDPTZMin.width = (int)(m_width * (DPTZ_DISP_END - DPTZ_DISP_MIN) + 0.5f);
		m_rcDPTZMin.height = (int)(m_height * (DPTZ_DISP_END - DPTZ_DISP_MIN) + 0.5f);

		// Every PTZ control on the page starts disabled until a camera is selected.
		EnablePTZControl(null, false);
				
        // Maps the page's Language parameter and loads both string tables before any
        // Resource.MapString lookup below.
        String strLanguage = getParameter("Language");
        strLanguage = NuUtil.MapLanguageString(strLanguage);
		Resource.loadUIStrings("ConsoleRes", strLanguage);
		Resource.loadUIStrings("LiveViewRes", strLanguage);
		
        // SnapShotMgr is an inner class of NuPreview, so it is created through the preview
        // instance.
        m_snapshotMgr = m_nuPreview.new SnapShotMgr();
        
        // Tells the page the applet is ready once the client, the strings and the snapshot manager
        // exist; the menu and input listeners are set up afterwards.
        CreateComplete_Callback();
        
        // Menu items start unchecked, and actionPerformed matches the action commands set here.
        Insets insetMenuItem = new Insets(2,20,2,5);
        m_jmiSnapshot.setText(Resource.MapString("Snapshot"));
        m_jmiSnapshot.setMargin(insetMenuItem);
        m_jmiSnapshot.setIcon(m_iconNone);
        m_jmiSnapshot.setActionCommand("Snapshot");
        m_jmiSnapshot.addActionListener(this);
        
        m_jmiDPTZ.setText(Resource.MapString("Enable Digital PTZ"));
        m_jmiDPTZ.setMargin(insetMenuItem);
        m_jmiDPTZ.setIcon(m_iconNone);
        m_jmiDPTZ.setActionCommand("EnableDigitalPTZ");
        m_jmiDPTZ.addActionListener(this);

        m_jmiAudio.setText(Resource.MapString("Enable Audio"));
        m_jmiAudio.setMargin(insetMenuItem);
        m_jmiAudio.setIcon(m_iconNone);
        m_jmiAudio.setActionCommand("EnableAudio");
        m_jmiAudio.addActionListener(this);        
        
        // Only Snapshot is added now; processMouseEvent rebuilds the full menu before each
        // showing.
        m_popupmenu.add(m_jmiSnapshot);
        
        m_popupmenu.setInheritsPopupMenu(true);
        
        // enableEvents lets processMouseEvent receive presses and releases without a registered
        // MouseListener.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		addMouseMotionListener(this);
        addFocusListener(this);
    }

	@Override
	public void destroy()
	{
		// Cancelling the shared Timer stops the preview task and every periodic job at once.
		m_timer.cancel();
	}

	public void LeavePage()
	{
		// Disconnects from the server when the page is left; the timer jobs keep running until
		// destroy.
		if (m_LiveviewClient != null)
		{
			m_LiveviewClient.DisconnectServer();
		}
	}
	
	public void UserLoginServer(String username, String passwd)
	{
		// Reads the server address from the IP and Port applet parameters and queues the login so
		// it runs on the timer thread. Port is trimmed before parsing, and a non-numeric value
		// throws NumberFormatException before anything is queued.
		m_ServerIP = getParameter("IP");
        m_ServerPort = Long.parseLong(getParameter("Port").trim());
        m_UserName = username;
        m_Password = passwd;
        addAsyncCmd("UserLoginServer");    
	}
	
	public void OnUserLoginServer()
	{
        // Runs from the async queue and does nothing when no IP or a zero port is set. A nonzero
        // login result opens the login dialog. If the dialog's result is also nonzero the method
        // returns without subscribing; otherwise the credentials typed there replace the stored
        // ones, so later reconnects use them.
        if(!"".equals(m_ServerIP) && m_ServerPort != 0)
        {
	        if(0 != m_LiveviewClient.UserLoginServer(m_UserName, m_Password, m_ServerIP, m_ServerPort))
	        {	     
		    	// The login dialog is owned by the first window the JVM reports.
		    	Window ownerframe = JDialog.getWindows()[0];
		        LoginDialog loginDialog = new LoginDialog(ownerframe, m_ServerIP, m_ServerPort, m_LiveviewClient);
			    loginDialog.setLocationRelativeTo(null);
			    loginDialog.setVisible(true);		        
				if(0 != loginDialog.GetLoginResult())
					return;
				m_UserName = loginDialog.GetInputUserName();
				m_Password = loginDialog.GetInputPassword();
	        }
	        // Reached only after a successful login: subscribe to events, then push the camera
	        // list and the account in use to the page.
	        m_LiveviewClient.Event_Subscribe();
	        // get  CameraInfo
	        CameraInfoClass info = new CameraInfoClass();    	    		    
	        m_LiveviewClient.GetCameraInfo(info);
	        CameraInfoChanged_Callback(info.cameraCount, info.cameraInfo);
	        LoginUserAccount_Callback(m_UserName, m_Password);
        }
	}
    
	public void ConnectByTreeItemDoubleClick(long camID)
	{
		// A result of 0 from CameraConnect means success, and only then does the camera become the
		// selected one.
		if (0 == m_LiveviewClient.CameraConnect(camID))
			SelectCameraByTreeItemID(camID);
		
	}
	public void SelectCameraByTreeItemID(long camID)
	{
		// Maps the camera ID to a channel (-1 when unknown) and selects it only when the camera is
		// neither stopped nor in error. Otherwise every PTZ control on the page is disabled, while
		// the status window and buttons are still refreshed for whichever channel is already
		// selected.
		int chIndex = m_LiveviewClient.GetCameraChIndex(camID);

		PTZCapability ptzCap = null;
		boolean bEnableDPTZ = false;
		if (chIndex != -1)
		{
			camConnectState state = m_LiveviewClient.GetCameraConnectState(chIndex);
			if ((camConnectState.camState_Stopped != state)&&
				(camConnectState.camState_Error != state))
			{
    			m_nuPreview.SetSelectChIndex(chIndex);

    			ptzCap = m_LiveviewClient.GetPTZCapability(chIndex);
                bEnableDPTZ = m_nuPreview.IsEnableDigitalPTZ();
			}
		}
		EnablePTZControl(ptzCap, bEnableDPTZ);
		
		UpdateStatusWnd();
		
	    UpdateCommandUI();
	}
	
	public void TreeDragCoordinate(int x,int y)
	{
		// Non-negative coordinates mean a tree drag is over the applet, shown with the move-drop
		// cursor; negative ones restore the default cursor.
		if(x>=0&&y>=0)
			setCursor(DragSource.DefaultMoveDrop);
		else
			setCursor(null);
	}
	
	public void TreeItemRClick(int x,int y,int treeid)
	{
		
	}
	
	public void ConnectByTreeItemDrop(long camID)
	{
		// A drop replaces the current view: after connecting, the channel selected until now is
		// stopped, and then the dropped camera is selected.
		if ( 0 == m_LiveviewClient.CameraConnect(camID))
		{
    		int ch = m_nuPreview.GetSelectChIndex();
    		m_LiveviewClient.CameraStop(ch);
    		
    		SelectCameraByTreeItemID(camID);
		}
		
	}
	
	public void CameraPlay(int chIndex)
	{
		// Play, stop and drop each refresh the page's status window and buttons afterwards; stop
		// and drop also clear the channel's frame buffer.
		m_LiveviewClient.CameraPlay(chIndex);
		UpdateStatusWnd();

        UpdateCommandUI();
	}
	public void CameraStop(int chIndex)
	{
		m_LiveviewClient.CameraStop(chIndex);
		m_nuPreview.ClearFrameBuffer(chIndex);
		UpdateStatusWnd();

        UpdateCommandUI();
	}
	
	public void CameraDrop(int chIndex)
	{
		m_LiveviewClient.CameraDrop(chIndex);
		m_nuPreview.ClearFrameBuffer(chIndex);
		UpdateStatusWnd();
		
        UpdateCommandUI();
	}	
	
	public String GetCameraName(String camID)
	{
		// Camera IDs arrive from the page as decimal strings.
		return m_LiveviewClient.GetCameraName(Long.parseLong(camID, 10));
	}
	
	@Override 
	public void onEventArrival(int eventID, long camID)
	{
		// A camID of -1 marks a server-wide event. A lost connection pauses the preview, flags
		// CheckNeedReconnect and unsubscribes; other server-wide events are ignored. Camera events
		// update the page's tree item, and a camera that starts running while its channel is
		// selected is selected again to refresh PTZ, status and buttons.
		if (-1 == camID)
		{
			if(NpDefine.Np_EVENT_SERVER_CONNECTION_LOST == eventID)
			{
				m_nuPreview.pause(true);
				m_bNeedReconnect = true;
				m_LiveviewClient.Event_Unsubscribe();
			}
			return;
		}
		
		if (eventID == NpDefine.Np_ERROR_SESSION_LOST)
			TreeItemStatusChanged(camID, "CameraStop");
		else if (eventID == NpDefine.Np_EVENT_CAMERA_CONNECTING)
			TreeItemStatusChanged(camID, "CameraStop");
		else if (eventID == NpDefine.Np_EVENT_CAMERA_DROPPED)
			TreeItemStatusChanged(camID, "CameraDisConnect");
		else if (eventID == NpDefine.Np_EVENT_CAMERA_RUNNING)
		{
			TreeItemStatusChanged(camID, "CameraPlay");
			
			if(m_LiveviewClient.GetCameraChIndex(camID) == m_nuPreview.GetSelectChIndex())
				SelectCameraByTreeItemID(camID);			
		}
	}
	
    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeJs(String s)
    {
        // Null passes through unchanged. Backslashes are replaced first so the backslashes added
        // for quotes and line breaks are not doubled again.
        if (s == null)
            return null;
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
    }
		
    private void CreateComplete_Callback()
    {
        // Any exception from the page call is swallowed, here and in the other callbacks, so a
        // failed script call does not propagate into the applet's logic.
        try {
            HtmlSender.evalJavascript(this, "javascript:CreateComplete()");
        } catch (Exception ex) {
        }
    }
    
    public void CameraInfoChanged_Callback(long cameraCount, String info)
    {
        try {
            // Example: 3 cameras and info abc give javascript:CameraInfoChanged("3","abc"); the
            // count is passed as a quoted string.
            String cmd = String.format("%s%d%s%s", "javascript:CameraInfoChanged(\"", cameraCount, "\",\"", escapeJs(info)+"\")");
            HtmlSender.evalJavascript(this, cmd);
        } catch (Exception ex) {
        }
    }
    
    public void CameraNameInfo_Callback(String info)
    {
        try {
            String cmd = String.format("%s", "javascript:CameraNameInfo(\"" + escapeJs(info) + "\")");
            HtmlSender.evalJavascript(this, cmd);
        } catch (Exception ex) {
        }
    }    
    
    public void TreeItemStatusChanged(long camID,String camstatus)
    {
    	try {
            // camstatus is inserted as is; within this class it is always one of the fixed status
            // words from onEventArrival.
            String cmd = String.format("%s%d%s%s", "javascript:TreeItemStatusChanged(\"", camID, "\",\"", camstatus + "\")");
            HtmlSender.evalJavascript(this, cmd);
    	} catch (Exception ex) {
    	}    	
    }
    
    public void EnablePTZControl(PTZCapability ptzCap, boolean bDigitalPTZEnabled)
    {
        // A null capability, as SelectCameraByTreeItemID passes for an unusable camera, turns
        // every control off, including digital PTZ whatever the flag says.
        if (ptzCap != null)
        {
        	EnablePTZControl_Callback(ptzCap.bPan, ptzCap.bTilt, ptzCap.bZoom, ptzCap.bFocus, ptzCap.bPreset, ptzCap.bHome, bDigitalPTZEnabled);
        }
        else
        {
        	EnablePTZControl_Callback(false, false, false, false, false, false, false);
        }
    }

    private void EnablePTZControl_Callback(boolean bEnablePan, boolean bEnableTilt, boolean bEnableZoom, boolean bEnableFocus, boolean bEnablePreset, boolean bSupportHome, boolean bDigitalPTZEnabled)
    {
        try {
            // %b renders each flag as true or false inside quotes; for example, all off gives
            // EnablePTZControl("false","false",...) with seven arguments.
            String cmd = String.format("%s%b%s%b%s%b%s%b%s%b%s%b%s%b%s", "javascript:EnablePTZControl(\"", bEnablePan, "\",\"", bEnableTilt, "\",\"", bEnableZoom, "\",\"", bEnableFocus, "\",\"", bEnablePreset, "\",\"", bSupportHome, "\",\"", bDigitalPTZEnabled, "\")");
            HtmlSender.evalJavascript(this, cmd);
        } catch (Exception ex) {
        }
    }

    private void LoginUserAccount_Callback(String username, String password)
    {
        try {
            // Both values are escaped for the double-quoted JavaScript strings.
            HtmlSender.evalJavascript(this, "javascript:LoginUserAccount(\"" + escapeJs(username) + "\",\"" + escapeJs(password) + "\")");
        } catch (Exception ex) {
        }
    }
    
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Snapshot asks the page to click its saveimage control rather than opening the dialog
		// directly.
		if("Snapshot" == ae.getActionCommand())
		{
			try {
				HtmlSender.evalJavascript(null, "doClick('saveimage');");
			} catch (Exception e) {
			}
			
			m_popupmenu.setVisible(false);
		}
		else if("EnableDigitalPTZ" == ae.getActionCommand())
		{
			// Reads the state before toggling, so the label and check icon show the new state: if
			// digital PTZ was off, the item now reads Disable and is checked. The page's PTZ
			// controls are then refreshed with the new flag.
			boolean enabled = m_nuPreview.IsEnableDigitalPTZ();
			m_jmiDPTZ.setText(!enabled ? Resource.MapString("Disable Digital PTZ")
            						  : Resource.MapString("Enable Digital PTZ"));
			m_jmiDPTZ.setIcon(enabled ? m_iconNone : m_iconChecked);
			m_nuPreview.EnableDigitalPTZ(!enabled);
			
			PTZCapability camPTZCap = m_LiveviewClient.GetPTZCapability(m_nuPreview.GetSelectChIndex());
			EnablePTZControl(camPTZCap, !enabled);
			m_popupmenu.setVisible(false);
		}
		else if("EnableAudio" == ae.getActionCommand())
		{
			// Audio follows the client's current state for the selected channel. Any state other
			// than on or off changes nothing, but the menu is still hidden.
			int selectIndex = m_nuPreview.GetSelectChIndex();
			camAudioState audioState = m_LiveviewClient.GetCameraAudioState(selectIndex);
			if(audioState == camAudioState.camAudio_Off){
				m_jmiAudio.setText(Resource.MapString("Disable Audio"));
				m_jmiAudio.setIcon(m_iconChecked);
				m_LiveviewClient.LiveView_SetAudioOn_Java(selectIndex);
			}
			else if(audioState == camAudioState.camAudio_On){
				m_jmiAudio.setText(Resource.MapString("Enable Audio"));
				m_jmiAudio.setIcon(m_iconNone);
				m_LiveviewClient.LiveView_SetAudioOff_Java(selectIndex);
			}	
			m_popupmenu.setVisible(false);
		}
	}
	
    private void StatusWndChanged_Callback(String serverName, String cameraName, String cameraStatus, String cameraBitrate)
    {
        try {
            // All four values are escaped; UpdateStatusWnd supplies empty names and Not Connected
            // when the camera is neither running nor connected.
            String cmd = String.format("%s%s%s%s%s%s%s%s%s", "javascript:StatusWndChanged(\"", escapeJs(serverName), "\",\"", escapeJs(cameraName), "\",\"", escapeJs(cameraStatus), "\",\"", escapeJs(cameraBitrate), "\")");
            HtmlSender.evalJavascript(this, cmd);
        } catch (Exception ex) {
        }
    }

	@Override
	public void update(Graphics g) 
	{
		// Overrides Applet's default update, which clears the background first, so each paint is a
		// single drawImage of the composed frame under the lock; paint delegates here as well.
		Graphics2D g2 = (Graphics2D)g;
	    g2.setColor(Color.white);
	    
		synchronized (m_imageLock)
		{
		    g2.drawImage(m_image, 0, 0, this);
		}
	}
	
	@Override
	protected void processMouseEvent(MouseEvent e)
	{
		int type = e.getID();

		// A right press over a running selected camera rebuilds and shows the popup; otherwise the
		// popup is hidden. Any other press hides the popup and starts a view-frame drag when
		// digital PTZ is on and the press lands inside m_rcDPTZStatus.
		if (MouseEvent.MOUSE_PRESSED == type)
		{
		    // Exact modifier equality: this branch is taken only when button 3 is the sole
		    // modifier.
		    if (MouseEvent.BUTTON3_MASK ==e.getModifiers())
		    {
				RemoteCamera selected = m_LiveviewClient.m_remoteCamMgr.FindCamera(m_nuPreview.GetSelectChIndex());
				// When no camera is found on the selected channel, its state is looked up with ID
				// -1.
				long camID = selected == null ? -1 : selected.m_camID;
				camConnectState state = m_LiveviewClient.m_remoteCamMgr.GetCameraConnectState(camID);
				if (camConnectState.camState_Running == state)
				{
				    m_popupmenu.removeAll();
				    m_popupmenu.add(m_jmiDPTZ);
				    m_popupmenu.addSeparator();
				    m_popupmenu.add(m_jmiAudio);
				    m_popupmenu.add(m_jmiSnapshot);				    
				    m_popupmenu.show(e.getComponent(),e.getX(),e.getY());
				}
				else
			    	m_popupmenu.setVisible(false);
		    }
		    else
		    {
		    	m_popupmenu.setVisible(false);
		    	
		    	m_bDragDPTZWindow = m_rcDPTZStatus.contains(e.getPoint()) && m_nuPreview.IsEnableDigitalPTZ();
		    	
		    	if(m_bDragDPTZWindow)
		    	{
		    		m_DPTZDragOffset.x = e.getPoint().x - m_rcDPTZStatus.x;
		    		m_DPTZDragOffset.y = e.getPoint().y - m_rcDPTZStatus.y;
		    	}
		    }
		}
		else if (MouseEvent.MOUSE_RELEASED == type)
		{
			// A plain release that ended no drag, with digital PTZ on and the pointer outside the
			// navigator, moves the view toward the clicked point. The offset from the applet
			// centre times a tenth of the zoom ratio is applied now and again on nine more 50 ms
			// ticks. Example at 640 wide and ratio 2: a click at x 420 gives (420-320)*0.2=20 per
			// step, 200 in all.
			if(MouseEvent.BUTTON3_MASK !=e.getModifiers() && m_bDragDPTZWindow==false && m_nuPreview.IsEnableDigitalPTZ())
			{
				if(m_rcDPTZWnd.contains(e.getPoint()) == false)
				{
					float ratio = m_nuPreview.GetZoomRatio()*0.1f;
					
				    m_DPTZMoveVector.x = (int)((e.getPoint().x - m_width/2)*ratio);
				    m_DPTZMoveVector.y = (int)((e.getPoint().y - m_height/2)*ratio);
				    
			    	m_nuPreview.MoveTopLeft(m_DPTZMoveVector.x, m_DPTZMoveVector.y);
			    	
			    	m_DPTZMoveCount = 1;
			    }
			}
			else if (MouseEvent.BUTTON3_MASK !=e.getModifiers() && m_nuPreview.IsEnableDigitalPTZ()==false)
			{
				// With digital PTZ off, clicks toggle the navigator: a click inside the full
				// navigator collapses it to the small square, and a click inside the square
				// expands it again.
				if(m_bMinDPTZWindow==false && m_rcDPTZWnd.contains(e.getPoint()))
				{	
					m_bMinDPTZWindow = true;
				}
				else if(m_bMinDPTZWindow && m_rcDPTZMin.contains(e.getPoint()))
				{
					m_bMinDPTZWindow = false;
				}
			}
			
			// Every release ends any drag.
			m_bDragDPTZWindow = false;			
		}
	}
	
	@Override
	public void mouseDragged(MouseEvent e)
	{

		// A drag moves the view only while the pointer stays inside the navigator. The frame
		// corner's position inside the navigator is scaled up to full-frame coordinates with
		// integer division. Example: navigator at x 576 and 58 wide, applet 640 wide, pointer at
		// 600 with offset 5 gives (600-5-576)*640/58 = 209.
		if(m_bDragDPTZWindow && m_rcDPTZWnd.contains(e.getPoint()))
		{
			m_nuPreview.MoveTopLeftTo((e.getPoint().x-m_DPTZDragOffset.x-m_rcDPTZWnd.x)*m_width/m_rcDPTZWnd.width,
									(e.getPoint().y-m_DPTZDragOffset.y-m_rcDPTZWnd.y)*m_height/m_rcDPTZWnd.height);
		}
	}
	
	@Override
	public void mouseMoved(MouseEvent e)
	{
        // Cursor hints: with digital PTZ on, a move cursor over the view frame and a crosshair
        // elsewhere; with it off, a hand over the navigator area.
        if(m_nuPreview.IsEnableDigitalPTZ() == true)
        {
        	if(m_rcDPTZStatus.contains(e.getPoint()))
            {
                setCursor(m_cursorMove);
        	}
            else
            {	    
                setCursor(m_cursorCrossHair);
            }
        }
        else
        {
        	if(m_rcDPTZWnd.contains(e.getPoint()))
        	{
        		setCursor(m_cursorHand);
        	}
        	else
        	{
        		setCursor(null);
        	}
        }
	}
	
	@Override
	public void focusGained(FocusEvent fe)
	{
	}
	
	@Override
	public void focusLost(FocusEvent fe)
	{
	}
	
	@Override
	public void paint(Graphics g)
	{	
		update(g);		
	}

    public void onImageDraw(MemoryImageSource imageBuf, int topLeftPtX, int topLeftPtY, int width, int height, boolean bIsDrawOSD, int chIndex)
    {
        // Composes one frame into m_image under m_imageLock, then requests a repaint. The source
        // region starting at topLeftPtX, topLeftPtY with the given width and height is scaled to
        // fill the applet, so a smaller region shows as zoom. With bIsDrawOSD the time, the camera
        // name and, when zoomed or in digital PTZ mode, the navigator are drawn; without it a
        // centred state message is drawn. Any exception is printed and the frame is not repainted.
        try 
        {
        	Image imgTemp = createImage(imageBuf);
        	long currentTime = System.currentTimeMillis();
        	
        	// Limits OSD clock formatting to once per second, whatever the frame rate.
        	if(currentTime-m_lastOSDTimeUpdated>1000) 
        	{
        		m_lastOSDTimeUpdated = currentTime;
	        	m_strOSDTime = SimpleDateFormat.getDateTimeInstance().format(new Date());
        	}
        	
        	synchronized (m_imageLock)
	        {        
	        	Graphics g = m_image.getGraphics();

	        	if(imageBuf != null)
	        	{
	            	// Scales the source region into the whole m_width by m_height area.
	            	g.drawImage(imgTemp, 0, 0, m_width, m_height, topLeftPtX, topLeftPtY, topLeftPtX+width, topLeftPtY+height, this);

    				if(m_LiveviewClient != null)
    				{
	    				// One icon per recording state, right-aligned using the record icon's
	    				// width; other states draw no icon.
	    				NpDefine.CameraRecordingState state = m_LiveviewClient.GetCameraRecordingState(chIndex);
	    				
	    				if(NpDefine.CameraRecordingState.camRecord_Event == state && m_imageRecordState_Event!=null)
							g.drawImage(m_imageRecordState_Event, m_width-m_imageStateWidth, 0, this);
	    				
	    				else if(NpDefine.CameraRecordingState.camRecord_Motion == state && m_imageRecordState_Motion!=null)
							g.drawImage(m_imageRecordState_Motion, m_width-m_imageStateWidth, 0, this);
	    					
	    				else if(NpDefine.CameraRecordingState.camRecord_Recording == state && m_imageRecordState_Record!=null)
							g.drawImage(m_imageRecordState_Record, m_width-m_imageStateWidth, 0, this);
    				}
	        	}
	        	if(bIsDrawOSD == true)
	        	{
		            FontMetrics fm = g.getFontMetrics();
		            // Padded with spaces and followed by the camera name.
		            String strOSD = " " + m_strOSDTime + " ";
		            if(m_LiveviewClient != null)
		            {
		            	strOSD += m_LiveviewClient.GetCameraName(chIndex);
		            }
		            
		            Rectangle2D bounds = fm.getStringBounds(strOSD, g);
	
					g.setColor(Color.YELLOW);
		            // The bounds' Y is negative (the ascent above the baseline), so subtracting it
		            // puts the top of the text at OSD_Y.
		            g.drawString(strOSD, OSD_X - (int)(bounds.getX()), OSD_Y - (int)(bounds.getY()));

		            float ratio = m_nuPreview.GetZoomRatio();
		            // The navigator appears whenever the view is zoomed, even with digital PTZ
		            // off, which is why it can then be collapsed by clicking.
		            if(ratio != 1.0f || m_nuPreview.IsEnableDigitalPTZ())
		            {   

			            if(m_bMinDPTZWindow)
			            {		            	
			            	g.setColor(Color.GRAY);
			            	g.fillRect(m_rcDPTZMin.x, m_rcDPTZMin.y, m_rcDPTZMin.width, m_rcDPTZMin.height);
				            
			            	g.setColor(Color.DARK_GRAY);
			            	g.drawRect(m_rcDPTZMin.x, m_rcDPTZMin.y, m_rcDPTZMin.width, m_rcDPTZMin.height);
			            }
			            else{
					
							g.setColor(Color.GRAY);
							g.fillRect(m_rcDPTZWnd.x, m_rcDPTZWnd.y, m_rcDPTZWnd.width, m_rcDPTZWnd.height);
							
				            // The view frame mirrors the visible region. Its offset is the
				            // region's top-left scaled by navigator size over width*ratio, and its
				            // size is the navigator size divided by the ratio, then clipped to the
				            // navigator. Example: navigator 58 wide, ratio 2, width 320 and
				            // topLeftPtX 160 give an x offset of (int)(58*160/640f+0.5)=15 and a
				            // width of 29.
				            m_rcDPTZStatus.x = m_rcDPTZWnd.x + (int)(m_rcDPTZWnd.width * topLeftPtX/(width*ratio)+ 0.5f);
				            m_rcDPTZStatus.y = m_rcDPTZWnd.y + (int)(m_rcDPTZWnd.height * topLeftPtY/(height*ratio)+ 0.5f);
				            m_rcDPTZStatus.width = (int)(m_rcDPTZWnd.width/ratio+0.5f);
				            m_rcDPTZStatus.height = (int)(m_rcDPTZWnd.height / ratio + 0.5f);
				            
				            // Clipping keeps the drag hit area inside the navigator; intersection
				            // returns a new rectangle that replaces the field.
				            m_rcDPTZStatus = m_rcDPTZWnd.intersection(m_rcDPTZStatus);
	
				            g.setColor(Color.DARK_GRAY);
				            
				            g.fillRect(m_rcDPTZStatus.x, m_rcDPTZStatus.y, m_rcDPTZStatus.width, m_rcDPTZStatus.height);
				            
				            g.drawRect(m_rcDPTZWnd.x, m_rcDPTZWnd.y, m_rcDPTZWnd.width, m_rcDPTZWnd.height);
				            
				            // While digital PTZ is active the white view frame blinks
				            if(m_nuPreview.IsEnableDigitalPTZ() && (currentTime-m_lastDPTZFramed>=500))
							{
								// The frame is hidden from 500 ms to 1000 ms of each cycle, and
								// the cycle restarts at 1000 ms; with digital PTZ off the frame is
								// drawn every time.
								if(currentTime-m_lastDPTZFramed>=1000)
									m_lastDPTZFramed = currentTime;
							}
							else
							{
								g.setColor(Color.WHITE);
								g.drawRect(m_rcDPTZStatus.x, m_rcDPTZStatus.y, m_rcDPTZStatus.width, m_rcDPTZStatus.height);
							}

				            FontMetrics fm2 = g.getFontMetrics();            
				            
				            // The label shows the square of the ratio, e.g. ratio 2 gives 4.0X,
				            // placed in the navigator's bottom-right corner.
				            String strRatio = String.format("%.01fX", (ratio*ratio));
				            
				            Rectangle2D bounds2 = fm2.getStringBounds(strRatio, g);
				            
							g.setColor(Color.white);
				            g.drawString(strRatio, m_rcDPTZWnd.x + m_rcDPTZWnd.width - (int)(bounds2.getWidth())-(int)(bounds2.getX()), 
				            		       m_rcDPTZWnd.y + m_rcDPTZWnd.height - (int)(bounds2.getHeight())-(int)(bounds2.getY()));
			            }
		            }
	        	}
	        	else
	        	{
		            // Without OSD, only the Connected and Connecting states get a message, shown
		            // as Stopped and Connecting; any other state leaves the string empty, and
		            // nothing is drawn.
		            String strCamStateOSD = new String();
		            camConnectState state = m_LiveviewClient.GetCameraConnectState(chIndex);
		            if(camConnectState.camState_Connected == state)
		            	strCamStateOSD = strCamStateOSD + Resource.MapString("Stopped");	            	
		            else if(camConnectState.camState_Connecting == state)
		            	strCamStateOSD = strCamStateOSD + Resource.MapString("Connecting");
		            		            
		            if (m_statusOSDFont != null && !strCamStateOSD.isEmpty()) {
						Font fontOriginal = g.getFont();

			            g.setColor(Color.RED);
			            g.setFont(m_statusOSDFont);

			            int strPos_X = 0;
			            int strPos_Y = 0;

			            FontMetrics fm = g.getFontMetrics();            
			            Rectangle2D bounds = fm.getStringBounds(strCamStateOSD, g);
			                      
			            // Centres the text using half the spare width and height, minus the
			            // bounds' origin, so the glyphs rather than the baseline are centred.
			            strPos_X = (int)(OSD_X - bounds.getX() + (m_width - bounds.getWidth())/2.0);
			            strPos_Y = (int)(OSD_Y - bounds.getY() + (m_height - bounds.getHeight())/2.0);
			            		            
			            g.drawString(strCamStateOSD, strPos_X, strPos_Y);		
			            
			            g.setFont(fontOriginal);
		            }
	        	}	
	        }
        	// The repaint is requested after the lock is released, and update then takes the lock
        	// to draw.
        	repaint();
        }
        catch (Exception ex) 
        {
            System.out.println(ex.getMessage());
        }
    }


    public int CreateHandle(int serverType, String userName, String passwd, String ipAddress, String port) 
    {
        try 
        {
        	// Port arrives as a string; a parse or client exception is printed and reported as
        	// Np_Result_FAILED.
        	return m_LiveviewClient.Create_Handle_Java(serverType, userName, passwd, ipAddress, Long.parseLong(port));
        } 
        catch (Exception ex) 
        {
            System.out.println(ex.getMessage());
        }
        
        return NpDefine.Np_Result_FAILED;
    }
    
    public int DestroyHandle() 
    {
        try
        {
        	// Any exception is printed and 0 is returned, as in the two player methods below.
        	return m_LiveviewClient.Destroy_Handle_Java();
        } 
        catch (Exception ex) 
        {
            System.out.println(ex.getMessage());
        }
        
        return 0;
    }
    
    public int LiveView_CreatePlayer() 
    {
        try 
        {
        	return m_LiveviewClient.LiveView_CreatePlayer_Java();
        } 
        catch (Exception ex) 
        {
            System.out.println(ex.getMessage());
        }
        
        return 0;
    }
    
    public int LiveView_DestroyPlayer() 
    {
        try 
        {
        	return m_LiveviewClient.LiveView_DestroyPlayer_Java();
        } 
        catch (Exception ex) 
        {
            System.out.println(ex.getMessage());
        }
        
        return 0;
    }
    
    public int LiveView_AttachSession(String centralId, String localId) 
    {
        try 
        {        	
        	// localId is parsed once and used both as the session index to attach and, on success
        	// (0), as the camera ID to select.
        	long index = Long.parseLong(localId);
        	int ret = m_LiveviewClient.LiveView_AttachSession_Java(index);
        	if(ret == 0)
        		SelectCameraByTreeItemID(index);
        	return ret;
        } 
        catch (Exception ex) 
        {
            System.out.println(ex.getMessage());
        }
        
        return NpDefine.Np_Result_FAILED;
    }
    
    public int LiveView_DetachSession() 
    {
        try
        {
        	int chIndex = m_nuPreview.GetSelectChIndex();
        	// Clears the selection to -1 before detaching, so status, button and web commands then
        	// see no channel selected, even if the detach fails.
        	m_nuPreview.SetSelectChIndex(-1);
        	return m_LiveviewClient.LiveView_DetachSession_Java(chIndex);
        } 
        catch (Exception ex) 
        {
            System.out.println(ex.getMessage());
        }
        
        return 0;
    }
    
    public int LiveView_SetAudioOn()
    {
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	// Turns audio on for the selected channel and returns the client's result.
    	return m_LiveviewClient.LiveView_SetAudioOn_Java(chIndex);
    }
    
    public void PTZLeft(boolean enable)
    {
    	// In digital PTZ mode the direction and zoom methods only set or clear m_EnableDPTZCmd for
    	// DoContinuousDPTZ; otherwise they forward the press or release to the camera's PTZ on the
    	// selected channel.
    	if(m_nuPreview.IsEnableDigitalPTZ())
    	{
    		if(true == enable)
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_Left;
    		else
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
    		
    		return;
    	}
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	m_LiveviewClient.PTZLeft(chIndex, enable);
    }
    
    public void PTZRight(boolean enable)
    {
    	if(m_nuPreview.IsEnableDigitalPTZ())
    	{
    		if(true == enable)
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_Right;
    		else
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
    		
    		return;
    	}
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	m_LiveviewClient.PTZRight(chIndex, enable);
    }
    
    public void PTZDown(boolean enable)
    {
    	// Same behaviour as the other directions, written with else instead of an early return.
    	if(m_nuPreview.IsEnableDigitalPTZ())
    	{
    		if(true == enable)
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_Down;
    		else
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
    	}
    	else
    	{    	
	    	int chIndex = m_nuPreview.GetSelectChIndex();
	    	m_LiveviewClient.PTZDown(chIndex, enable);
    	}
    }
    
    public void PTZUp(boolean enable)
    {
    	if(m_nuPreview.IsEnableDigitalPTZ())
    	{
    		if(true == enable)
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_Up;
    		else
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
    		
    		return;
    	}
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	m_LiveviewClient.PTZUp(chIndex, enable);
    }
    
    public void PTZUpRight(boolean enable)
    {
    	if(m_nuPreview.IsEnableDigitalPTZ())
    	{
    		if(true == enable)
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_UpRight;
    		else
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
    		
    		return;
    	}
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	m_LiveviewClient.PTZUpRight(chIndex, enable);
    }
    
    public void PTZDownRight(boolean enable)
    {
    	if(m_nuPreview.IsEnableDigitalPTZ())
    	{
    		if(true == enable)
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_DownRight;
    		else
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
    		
    		return;
    	}
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	m_LiveviewClient.PTZDownRight(chIndex, enable);
    }
    
    public void PTZUpLeft(boolean enable)
    {
    	if(m_nuPreview.IsEnableDigitalPTZ())
    	{
    		if(true == enable)
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_UpLeft;
    		else
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
    		
    		return;
    	}
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	m_LiveviewClient.PTZUpLeft(chIndex, enable);
    }
    
    public void PTZDownLeft(boolean enable)
    {
    	if(m_nuPreview.IsEnableDigitalPTZ())
    	{
    		if(true == enable)
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_DownLeft;
    		else
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
    		
    		return;
    	}
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	m_LiveviewClient.PTZDownLeft(chIndex, enable);
    }
    
    public void PTZHome(boolean enable)
    {
    	// Home always goes to the camera, even in digital PTZ mode.
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	m_LiveviewClient.PTZHome(chIndex, enable);
    }
    
    public void PTZZoomTele(boolean enable)
    {
    	if(m_nuPreview.IsEnableDigitalPTZ())
    	{
    		if(true == enable)
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_ZoomIn;
    		else
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
    		
    		return;
    	}
    	
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	m_LiveviewClient.PTZZoomTele(chIndex, enable);
    }
    
    public void PTZZoomWide(boolean enable)
    {
    	if(m_nuPreview.IsEnableDigitalPTZ())
    	{
    		if(true == enable)
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_ZoomOut;
    		else
    			m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
    		
    		return;
    	}
    	
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	m_LiveviewClient.PTZZoomWide(chIndex, enable);
    }
    
    public void PTZFocusNear(boolean enable)
    {
    	// Focus has no digital counterpart, so in digital PTZ mode the request is dropped.
    	if(m_nuPreview.IsEnableDigitalPTZ())
    		return;
    		
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	m_LiveviewClient.PTZFocusNear(chIndex, enable);
    }
    
    public void PTZFocusFar(boolean enable)
    {
    	if(m_nuPreview.IsEnableDigitalPTZ())
    		return;
    	
    	int chIndex = m_nuPreview.GetSelectChIndex();
    	m_LiveviewClient.PTZFocusFar(chIndex, enable);
    }    
    
    public void SendWebCmd(String cmd)
    {
    	// Dispatches page commands by exact string match and ignores unknown ones. Commands bound
    	// to a channel do nothing when no channel is selected (-1).
    	if(cmd.compareTo("digitalptz") == 0)
    	{
    		 int selectChIndex = m_nuPreview.GetSelectChIndex();
             if(selectChIndex != -1)
             {
                 // Toggles digital PTZ and tells the page the new state together with the camera's
                 // PTZ capability.
                 boolean bEnable = m_nuPreview.IsEnableDigitalPTZ();
	             
                 m_nuPreview.EnableDigitalPTZ(!bEnable);
                             
                 PTZCapability camPTZCap = m_LiveviewClient.GetPTZCapability(selectChIndex);
                 EnablePTZControl(camPTZCap, !bEnable);				
             }
    	}
    	else if(cmd.compareTo("resetdigitalptz") == 0)
    	{
   		 	int selectChIndex = m_nuPreview.GetSelectChIndex();
            if(selectChIndex != -1)
            {
                // A reset also reports digital PTZ as off to the page.
                m_nuPreview.ResetDigitalPTZ();
            			                	             
                PTZCapability camPTZCap = m_LiveviewClient.GetPTZCapability(selectChIndex);
                EnablePTZControl(camPTZCap, false);				
            }
    	}
    	else if(0 == cmd.compareTo("saveimage"))
    	{    		
    		// Snapshot opens a dialog, so it goes through the queue and runs on the timer thread.
    		addAsyncCmd(cmd);			
    	}
    	else if(0 == cmd.compareTo("play"))
    	{    		
    		 int selectChIndex = m_nuPreview.GetSelectChIndex();
             if(selectChIndex != -1)
	    	 		CameraPlay(selectChIndex);				
    	}
    	else if(0 == cmd.compareTo("stop"))
    	{    		
   		 int selectChIndex = m_nuPreview.GetSelectChIndex();
            if(selectChIndex != -1)
	    	 		CameraStop(selectChIndex);			
    	}
    	else if(0 == cmd.compareTo("drop"))
    	{    		
   		 int selectChIndex = m_nuPreview.GetSelectChIndex();
            if(selectChIndex != -1)
	    	 		CameraDrop(selectChIndex);			
    	}
    	else if(0 == cmd.compareTo("ptzfocusnear"))
    	{
    		// Only the press (true) is sent for focus from here.
    		PTZFocusNear(true);
    	}
    	else if(0 == cmd.compareTo("ptzfocusfar"))
    	{
    		PTZFocusFar(true);
    	}
    }

    private void OnBtnSnapShot()
    {
        // Creates the snapshot dialog on first use, owned by the first window the JVM reports, and
        // reuses it. The manager's data and then the dialog's are refreshed before each showing.
        if(null == m_ssd)
        {
            Window ownerframe = JDialog.getWindows()[0];
            m_ssd = new SnapShotDialog(ownerframe, Resource.MapString("SnapShot"), m_snapshotMgr);
        }
        m_snapshotMgr.updateData();
        m_ssd.updateData();
        
        m_ssd.setLocationRelativeTo(null);
        m_ssd.setVisible(true);
    }

    public void ProcessAsyncOperation(){
    	// Runs at most one queued command per 33 ms tick, taking the oldest. The command is
    	// removed only after it finishes, so addAsyncCmd still rejects it as a duplicate while it
    	// runs. The page is then told it completed, with return value 0; unknown commands are
    	// simply removed and reported.
    	if(m_vecPrivilegedOps.size() > 0)
    	{
    		String cmd = m_vecPrivilegedOps.get(0);
    		int returnValue = 0;
    		if(0 == cmd.compareTo("saveimage"))
    			OnBtnSnapShot();
    		else if(0 == cmd.compareTo("UserLoginServer"))
    			OnUserLoginServer();

    		m_vecPrivilegedOps.remove(0);
    		AsyncComplete_Callback(cmd, returnValue);
    	}
    }

    public void CheckNeedReconnect(){
    	// Retries every 5 s with the last credentials. Only a 0 result clears the flag, resumes
    	// the preview and resubscribes, undoing the steps taken when the connection was lost.
    	if(m_bNeedReconnect)
    	{
    		int ret = m_LiveviewClient.ReconnectServer(m_UserName, m_Password, m_ServerIP, m_ServerPort);
    		if(0 == ret)
    		{
    			m_bNeedReconnect = false;
    			m_nuPreview.pause(false);
    			m_LiveviewClient.Event_Subscribe();
    		}
    	}
    }
    
    private void addAsyncCmd(String cmd){
    	// Duplicates are dropped, so repeated requests before the queue drains produce a single
    	// run.
    	if (!m_vecPrivilegedOps.contains(cmd)) {
    		m_vecPrivilegedOps.add(cmd);
		}
    }
    
    public void DoContinuousDPTZ()
    {
    	// Held commands move by 20 units or zoom by a factor of 1.2 per 50 ms tick, e.g. 400 units
    	// per second while a direction is held. The click-to-move step below runs independently,
    	// also while a held command is active.
    	if(DPTZCmd.DPTZCmd_No != m_EnableDPTZCmd)
    	{
    		if(DPTZCmd.DPTZCmd_Up == m_EnableDPTZCmd)
        	{
        		m_nuPreview.MoveTopLeft(0, -20);
        	}
        	else if(DPTZCmd.DPTZCmd_Down == m_EnableDPTZCmd)
        	{
        		m_nuPreview.MoveTopLeft(0, 20);
        	}
        	else if(DPTZCmd.DPTZCmd_Left == m_EnableDPTZCmd)
        	{    		
        		m_nuPreview.MoveTopLeft(-20, 0);
        	}
        	else if(DPTZCmd.DPTZCmd_Right == m_EnableDPTZCmd)
        	{    		    	
        		m_nuPreview.MoveTopLeft(20, 0);
        	}
        	else if(DPTZCmd.DPTZCmd_UpLeft == m_EnableDPTZCmd)
        	{    		    	
        		m_nuPreview.MoveTopLeft(-20, -20);
        	}
        	else if(DPTZCmd.DPTZCmd_UpRight == m_EnableDPTZCmd)
        	{    		    	
        		m_nuPreview.MoveTopLeft(20, -20);
        	}
        	else if(DPTZCmd.DPTZCmd_DownLeft == m_EnableDPTZCmd)
        	{    		    	
        		m_nuPreview.MoveTopLeft(-20, 20);
        	}
        	else if(DPTZCmd.DPTZCmd_DownRight == m_EnableDPTZCmd)
        	{    		    	
        		m_nuPreview.MoveTopLeft(20, 20);
        	}
        	else if(DPTZCmd.DPTZCmd_ZoomIn == m_EnableDPTZCmd)
        	{
        		m_nuPreview.ZoomIn(1.2f);
        	}
        	else if(DPTZCmd.DPTZCmd_ZoomOut == m_EnableDPTZCmd)
        	{
        		m_nuPreview.ZoomOut(1.2f);
        	}
    	}
    	
		if(m_DPTZMoveCount < 10)
		{
	    	m_nuPreview.MoveTopLeft(m_DPTZMoveVector.x, m_DPTZMoveVector.y);
	    	
			m_DPTZMoveCount++;
		}
    }
    
    public void UpdateStatusWnd()
    {
    	// Pushes server, camera, state and bitrate for the selected channel to the page; nothing
    	// is sent without a selection or a client. Only the state text is translated.
    	int chIndex=m_nuPreview.GetSelectChIndex();
    	if(-1 != chIndex && null != m_LiveviewClient)
    	{
            String serverName = "";
            String camName = "";
            String camBitrateStr = "0.0 kbps";
            String camState = "Not Connected";
        	if(camConnectState.camState_Running == m_LiveviewClient.GetCameraConnectState(chIndex))
        	{
        		serverName = String.format("%s", m_ServerIP);
        		camName = m_LiveviewClient.GetCameraName(chIndex);
        		
                camState = "Playing";
                double camBitrate = m_LiveviewClient.GetSessionBitrate(chIndex);
                // Bitrate with one decimal, e.g. 512.34 gives 512.3 kbps.
                camBitrateStr = String.format("%.1f kbps", camBitrate);
        	}
        	else if(camConnectState.camState_Connected == m_LiveviewClient.GetCameraConnectState(chIndex))
        	{
        		serverName = String.format("%s", m_ServerIP);
        		camName = m_LiveviewClient.GetCameraName(chIndex);
                camState = "Stopped";
        	}

            StatusWndChanged_Callback(serverName, camName, Resource.MapString(camState), camBitrateStr);
    	}
    }
    
    public void UpdateCommandUI()
    {
		// Reports each button's availability as 1 or 0: Play when stopped, Stop when playing, Drop
		// unless the camera is already dropped.
		int chIndex=m_nuPreview.GetSelectChIndex();
    	if(-1 != chIndex && null != m_LiveviewClient)
    	{
    		RemoteCamera cam = m_LiveviewClient.m_remoteCamMgr.FindCamera(chIndex);
            ButtonStatusChanged_Callback("BUTTON_PLAY", cam.m_playState == camPlayState.camPlay_Stop ? 1 : 0);
            ButtonStatusChanged_Callback("BUTTON_STOP", cam.m_playState == camPlayState.camPlay_Play ? 1 : 0);
            ButtonStatusChanged_Callback("BUTTON_DROP", cam.m_playState != camPlayState.camPlay_Drop ? 1 : 0);
    	}
    }
    
    private void AsyncComplete_Callback(String cmd, int returnValue)
    {
        try {
            // cmd is inserted as is; the queue only ever holds the fixed command names added
            // within this class.
            HtmlSender.evalJavascript(this, "javascript:AsyncComplete(\"" + cmd + "\", " + returnValue + ")");
        } catch (Exception ex) {
        }
    }	
	
    private void ButtonStatusChanged_Callback(String name, int status)
    {
    	try {
            // name is one of the fixed button names passed by UpdateCommandUI.
            HtmlSender.evalJavascript(this, "javascript:ButtonStatusChanged(\"" + name + "\", "+status+")");
	    } catch (Exception ex) {
	    }
    }
}
