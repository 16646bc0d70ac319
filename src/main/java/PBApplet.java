/*
 * Plays back a server's recordings inside an applet page. The page calls the public methods;
 * login, search and snapshot are queued in m_vecPrivilegedOps, and a timer task runs one queued
 * command per tick, then reports AsyncComplete to the page through HtmlSender. A successful login
 * creates a session handle and a player, and only then a DateTimeSearchMgr that OnSearch and
 * LeavePage depend on. A chosen search period is previewed into m_image with this applet as
 * listener; painting and snapshots work on copies of m_image with the play time and camera name
 * drawn over them.
 */
import galdabex.GaldaBex;
import galdabex.IDateTimeSearcher.IPreviewListener;
import galdabex.ISnapShotProvider;
import galdabex.SnapShotDialog;
import galdabex.res.Resource;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * The playback applet: searches the server's recordings by date in the GaldaBex dialog and plays the
 * chosen period. The page calls its public methods; dialogs open from queued commands, as in LVApplet.
 */
public class PBApplet extends Applet implements IPreviewListener, ISnapShotProvider
{
	/**
	 * Read once in init; m_image and every copy made by getImage keep this size, so a later resize
	 * is not followed.
	 */
	private int			m_width;
	private int			m_height;

	/**
	 * Frame buffer handed to previewPeriod; painting only ever draws on copies of it.
	 */
	public BufferedImage m_image;
	public Timer m_timer;

	/**
	 * Login details are stored here by UserLoginServer for the queued OnUserLoginServer, which
	 * replaces them with what the login dialog returns.
	 */
	public PlaybackClient m_PlaybackClient = null;
	public SDKHandle m_playerHandle = new SDKHandle();
	/**
	 * Stays null until a player is created at login; OnSearch and LeavePage test it before
	 * touching the player.
	 */
	public DateTimeSearchMgr m_searchMgr = null;
	public String m_ServerIP = "";
	public long m_ServerPort = 0;
	public String m_UserName = "";
	public String m_Password = "";

	/**
	 * Channel of the last search, -1 until a search selects a camera.
	 */
	private int m_channel = -1;
	/**
	 * Set by updateTime; while null, getOSD returns an empty string.
	 */
	private Date m_dtPlayTime = null;
	/**
	 * Pending queued commands, read and removed on the timer thread while page calls add to it;
	 * addAsyncCmd keeps at most one entry per name.
	 */
	private Vector<String> m_vecPrivilegedOps = new Vector<String>();
	private GaldaBex m_galdabex;
	private SnapShotDialog m_ssd;

	@Override
	public void init()
	{
		m_width = getSize().width;
		m_height = getSize().height;
		m_image = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_RGB);

		String strLanguage = NuUtil.MapLanguageString(getParameter("Language"));
		Resource.loadUIStrings("ConsoleRes", strLanguage);

		m_PlaybackClient = new PlaybackClient();

		// A Timer runs its tasks on one background thread, so queued commands run one after
		// another, starting at once and then every 33 ms.
		m_timer = new Timer();
		m_timer.scheduleAtFixedRate(new TimerTask()
		{
		public void run() {ProcessAsyncOperation();}
		},0, 33);

		evalJavascript("javascript:CreateComplete()");
	}

	@Override
	public void destroy()
	{
		m_timer.cancel();
	}

	public void LeavePage()
	{
		// A player exists only when the search manager was built, so the player is destroyed only
		// then; the session handle is destroyed in every case.
		if (m_searchMgr != null)
		{
			m_searchMgr.stopPreview();
			m_searchMgr.cancel();
			m_PlaybackClient.DestroyPlayer(m_playerHandle);
		}
		m_PlaybackClient.Destroy_Handle();
	}

	public void UserLoginServer(String username, String passwd)
	{
		m_ServerIP = getParameter("IP");
		// A Port that is not a number throws NumberFormatException here, before anything is
		// queued.
		m_ServerPort = Long.parseLong(getParameter("Port").trim());
		m_UserName = username;
		m_Password = passwd;
		addAsyncCmd("UserLoginServer");
	}

	public void OnUserLoginServer()
	{
		// A nonzero result means the stored credentials failed; the dialog asks for others, and a
		// nonzero dialog result ends the login with m_searchMgr still null.
		if (0 != m_PlaybackClient.Create_Handle(m_UserName, m_Password, m_ServerIP, m_ServerPort))
		{
			LoginDialog loginDialog = new LoginDialog(JDialog.getWindows()[0], m_ServerIP, m_ServerPort, m_PlaybackClient);
			loginDialog.setLocationRelativeTo(null);
			loginDialog.setVisible(true);
			if (0 != loginDialog.GetLoginResult())
				return;
			m_UserName = loginDialog.GetInputUserName();
			m_Password = loginDialog.GetInputPassword();
		}
		if (0 == m_PlaybackClient.CreatePlayer(m_playerHandle))
			m_searchMgr = new DateTimeSearchMgr(m_PlaybackClient, m_playerHandle);
	}

	public void SendWebCmd(String cmd)
	{
		// Commands that open dialogs are queued for the timer thread; the player commands run at
		// once on the caller's thread, and unknown names do nothing.
		if (0 == cmd.compareTo("search") || 0 == cmd.compareTo("saveimage"))
			addAsyncCmd(cmd);
		else if (0 == cmd.compareTo("play"))
			m_PlaybackClient.Play(m_playerHandle);
		else if (0 == cmd.compareTo("pause"))
			m_PlaybackClient.Pause(m_playerHandle);
		else if (0 == cmd.compareTo("stepforward"))
			m_PlaybackClient.StepForward(m_playerHandle);
		else if (0 == cmd.compareTo("stepbackward"))
			m_PlaybackClient.StepBackward(m_playerHandle);
		else if (0 == cmd.compareTo("next"))
			m_PlaybackClient.Next(m_playerHandle);
		else if (0 == cmd.compareTo("previous"))
			m_PlaybackClient.Previous(m_playerHandle);
		else if (0 == cmd.compareTo("speedup"))
			m_PlaybackClient.SetPlaySpeed(m_playerHandle, true);
		else if (0 == cmd.compareTo("speeddown"))
			m_PlaybackClient.SetPlaySpeed(m_playerHandle, false);
	}

	private void OnSearch()
	{
		if (null == m_searchMgr)
			return;
		if (null == m_galdabex)
			m_galdabex = new GaldaBex(JDialog.getWindows()[0], Resource.MapString("Search"), m_searchMgr);
		else
			m_galdabex.updateData();
		m_galdabex.setLocationRelativeTo(null);
		m_galdabex.setVisible(true);

		if (m_searchMgr.IsCamSelected())
		{
			// Stops at the first selected camera, so only one is played; flags {false, true, ...}
			// give channel 1.
			for (m_channel = 0; !m_searchMgr.m_abCamSelected[m_channel]; m_channel++)
				;
			// The start moves to the first playable date inside the selection; the end is kept.
			Date dtStart = m_searchMgr.getFirstPlayableDate(m_channel, m_searchMgr.m_dtSelectStart, m_searchMgr.m_dtSelectEnd);
			m_searchMgr.previewPeriod(m_channel, dtStart, m_searchMgr.m_dtSelectEnd, m_image, this);
			// Cleared so the next search starts without a selection.
			m_searchMgr.ResetCamSelectFlag();
		}
	}

	private void OnBtnSnapShot()
	{
		if (null == m_ssd)
			m_ssd = new SnapShotDialog(JDialog.getWindows()[0], Resource.MapString("SnapShot"), this);
		m_ssd.updateData();
		m_ssd.setLocationRelativeTo(null);
		m_ssd.setVisible(true);
	}

	public void ProcessAsyncOperation()
	{
		// At most one command per tick.
		if (m_vecPrivilegedOps.size() > 0)
		{
			String cmd = m_vecPrivilegedOps.get(0);
			if (0 == cmd.compareTo("UserLoginServer"))
				OnUserLoginServer();
			else if (0 == cmd.compareTo("search"))
				OnSearch();
			else if (0 == cmd.compareTo("saveimage"))
				OnBtnSnapShot();

			// Removed only after its handler returns, so a second "search" sent while the first is
			// still running is dropped by addAsyncCmd.
			m_vecPrivilegedOps.remove(0);
			// Reports 0 whatever the handler did.
			evalJavascript("javascript:AsyncComplete(\"" + cmd + "\", 0)");
		}
	}

	private void addAsyncCmd(String cmd)
	{
		if (!m_vecPrivilegedOps.contains(cmd))
			m_vecPrivilegedOps.add(cmd);
	}

	private void evalJavascript(String script)
	{
		// Failures, such as a malformed URL, are dropped silently.
		try {
			HtmlSender.evalJavascript(this, script);
		} catch (Exception ex) {
		}
	}

	// the picture: the frame that DateTimeSearchMgr draws into m_image, with the play time and the camera's name

	@Override
	public void update(Graphics g)
	{
		// Drawing the text on a copy keeps it out of m_image, so each paint starts from the clean
		// frame.
		Image image = getImage();
		Graphics gImage = image.getGraphics();
		gImage.setColor(Color.YELLOW);
		// The baseline sits one ascent down, so the text's top touches y 0, 4 pixels from the
		// left.
		gImage.drawString(getOSD(), 4, gImage.getFontMetrics().getAscent());
		g.drawImage(image, 0, 0, this);
	}

	@Override
	public void paint(Graphics g)
	{
		update(g);
	}

	public void updateImage()
	{
		repaint();
	}

	public void updateTime(Date dtPlay)
	{
		m_dtPlayTime = dtPlay;
		repaint();
	}

	// ISnapShotProvider: the picture playing now

	public String getCameraInfo()
	{
		return m_PlaybackClient.GetCamName(m_channel) + ' ';
	}

	public Image getImage()
	{
		// A new image of the applet's size on each call, with m_image drawn unscaled at 0,0.
		BufferedImage image = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().drawImage(m_image, 0, 0, null);
		return image;
	}

	public String getOSD()
	{
		if (null == m_dtPlayTime)
			return "";
		return SimpleDateFormat.getDateTimeInstance().format(m_dtPlayTime) + " " + m_PlaybackClient.GetCamName(m_channel);
	}

	public Insets getDigitalPTZInsets()
	{
		return new Insets(0, 0, 0, 0);
	}

	public int saveImage(String strFileName, Image image)
	{
		// Stays a failure if ImageToBGR gives null.
		int ret = NpDefine.Np_Result_FAILED;
		try {
			byte[] aBytePixels = NuPreview.ImageToBGR(image);
			if (aBytePixels != null)
				ret = m_PlaybackClient.SaveSnapShotImage(strFileName, aBytePixels, aBytePixels.length, image.getWidth(null), image.getHeight(null));
			// The watermark is added only when saving returned 0, and its result becomes the
			// return value.
			if (0 == ret)
				ret = m_PlaybackClient.AddImageWaterMark(strFileName, m_dtPlayTime, m_PlaybackClient.GetCamName(m_channel));
		} catch (Exception e) {
			ret = NpDefine.Np_Result_FAILED;
		}
		return ret;
	}
}
