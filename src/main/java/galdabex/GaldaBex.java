/*
 * A modal Swing dialog for choosing cameras and a date-time period to play back from recorded
 * video, backed by an IDateTimeSearcher kernel. updateData refreshes the kernel, loads the dates
 * that have recordings and resets the selection; updateTimeline fills the TimeLinePanel with one
 * day's per-camera record info. A selection made on the timeline reaches handleSelection, which
 * copies the cameras and period into the spinners and may start a preview; spinner edits go
 * through stateChanged, which pushes the merged period back onto the timeline. ValidateSelection
 * requires at least one camera and a period of at most seven days before onOK passes
 * abCameraSelected and the playback dates to the kernel. All handlers share abCameraSelected and
 * the manual and playback dates, and bIgnoreStateChange separates changes made in code from user
 * edits.
 */
package galdabex;

import com.michaelbaranov.microba.Microba;
import com.michaelbaranov.microba.calendar.CalendarPane;
import com.michaelbaranov.microba.calendar.HolidayPolicy;
import com.michaelbaranov.microba.common.PolicyListener;

import galdabex.CameraRecordInfo.EventInfo;
import galdabex.CameraRecordInfo.EventType;
import galdabex.CameraRecordInfo.ScheduleType;
import galdabex.IDateTimeSearcher.IPreviewListener;
import galdabex.RecordDataPanel.ISelectionListener;
import galdabex.res.Resource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DateEditor;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerDateModel;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SpringLayout.Constraints;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The dialog registers itself as the listener for its buttons, check boxes, spinners, table cell
 * editors, window, timeline selection and kernel preview callbacks, so each handler below first
 * works out which source or action command it was called for.
 */
@SuppressWarnings(
{ "serial", "unused" })
public class GaldaBex extends JDialog implements ItemListener,
		ActionListener, MouseListener, ChangeListener, CellEditorListener,
		WindowListener, IPreviewListener, ISelectionListener
{

	// Seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000, which still fits in an
	// int. ValidateSelection divides it by 86,400,000 to show 7 in its message.
	public static final int MAXIMUM_TIME_RANGE = 7 * 24 * 60 * 60 * 1000; // 1 week
	public static final int DEFAULT_WIDTH = 871;
	public static final int DEFAULT_HEIGHT = 588;
	// Width used for every line border this class creates, including those built lazily by the
	// cell editors.
	public static final int iDefaultBorderWidth = 1;
	public static final Insets DEFAULT_BUTTON_MARGIN = new Insets(0, 5, 0, 5);
	// actionPerformed compares commands with ==, so the buttons must be given these same constant
	// objects through setActionCommand.
	public static final String ACTION_OK = "OK";
	public static final String ACTION_CANCEL = "Cancel";
	public static final String ACTION_REFRESH = "Refresh";
	public static final String ACTION_PREVIOUS = "Previous";
	public static final String ACTION_NEXT = "Next";
	public static final String ACTION_SETTIME = "Setting";

	private static final Color veryLightGray = new Color(0xe0e0e0);
	// A null border leaves the flat buttons with no border at rest; the mouse handlers swap in the
	// bevel borders below while the pointer is over a button or pressing it.
	private static final Border borderFlatButton = null;
	private static final Border borderFlatButtonMouseOver = BorderFactory
			.createRaisedBevelBorder();
	private static final Border borderFlatButtonPressed = BorderFactory
			.createLoweredBevelBorder();
	private static final Border borderDefaultLineBorder = BorderFactory
			.createLineBorder(Color.gray, iDefaultBorderWidth);

	// Filled by ValidateSelection with the day count and two strings; after mapping, each "/n" is
	// replaced with a real newline before formatting.
	private static final String STR_EXCEED_MAX_DURATION = "Maximum video length you can view is %d days./n%s is revised to %s.";
	private static final String STR_NO_VIDEO = "No Recorded Video on selected period.";
	private static final String STR_NO_CAMERA = "No camera is selected";
	private static final String STR_EXCEED_MAX_CHANNEL = "Exceed the playback maximum channels.";

	// Basic
	private CalendarPane calendarPane;
	private JCheckBox jcbShowSchedule;
	private JCheckBox jcbShowEvents;
	private JButton jbRefresh;
	private JButton jbPrevious;
	private JButton jbNext;

	// set time
	private JSpinner jspDateStart;
	private JSpinner jspTimeStart;
	private JSpinner jspDateEnd;
	private JSpinner jspTimeEnd;
	private JButton jbSetTime;

	// event table
	private JTable jtEventDisplay;

	// preview
	private JCheckBox jcbEnablePreview;
	private BufferedImage previewImgBuffer;
	private JLabel jlPreview;
	private JLabel jlPresentTime;

	// time line
	private TimeLinePanel timelinePanel;

	// fix color table for schedule
	private JPanel jpClipColorTable;
	// Label and swatch for each of the four schedule types; updateScheduleTypeLabels picks from
	// these maps the ones the kernel supports.
	private Hashtable<ScheduleType, JLabel> mapScheduleText = new Hashtable<ScheduleType, JLabel>();
	private Hashtable<ScheduleType, ColorLabel> mapScheduleColor = new Hashtable<ScheduleType, ColorLabel>();
	// Slot positions for the legend, indexed by the order in which types are added, not by
	// ScheduleType; there are only four slots, so at most four types show.
	private Constraints[] aposScheduleText = new Constraints[4];
	private Constraints[] aposScheduleColor = new Constraints[4];

	// direct controller
	private JButton jbOK;
	private JButton jbCancel;

	// kernel
	private IDateTimeSearcher idtsKernel;

	// data for UI
	private Date[] adtPresentDates = null;
	// Index into adtPresentDates of the day shown; Previous and Next move it one step at a time.
	private int iCurrentPresentDate;
	// Decides the layout: for NAS the Setting button is left out, the event table has two fixed
	// rows and the schedule legend is always visible.
	private int m_dbType = IDateTimeSearcher.eDBType_NAS;
	// Maps a timeline row index to the camera ID the kernel reported for that row; rebuilt on each
	// updateTimeline.
	private Hashtable<Integer, Integer> mapCameraID; // <slot id, channel id>
	// One flag per timeline row. It is created in updateTimeline when still null and replaced by a
	// copy in handleSelection; the row index is the channel index passed to previewPeriod.
	private boolean[] abCameraSelected;
	// Period highlighted on the timeline. Some paths update these objects in place with setTime
	// and stateChanged replaces them, so both must be non-null once updateData has run.
	private Date dtManualStart;
	private Date dtManualEnd;
	// Period handed to the kernel by onOK; set from a timeline selection or from the spinners in
	// ValidateSelection.
	private Date dtPlaybackStart;
	private Date dtPlaybackEnd;
	// Source of the last user spinner edit. It is null when the spinners were last set by code,
	// and then ValidateSelection skips the range and record checks.
	private Object lastModifiedSpinner;
	// Raised while setDateTimeSpinnerValue writes the spinners so stateChanged does not treat
	// those writes as user edits.
	private boolean bIgnoreStateChange = false;

	// Order matters: the kernel and m_dbType must be set before createUI, which branches on the
	// database type; listeners are added once all components exist; updateData then loads the
	// first data. HIDE_ON_CLOSE keeps the dialog for reuse, so windowClosing stops the preview.
	public GaldaBex(Window owner, String title,
			IDateTimeSearcher idts)
	{
		super(owner, title);
		idtsKernel = idts;
		m_dbType = idtsKernel.getDBType();
		mapCameraID = new Hashtable<Integer, Integer>();
		createUI();
		addListeners();
		updateData();
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
	}

	// Builds fixed SpringLayout constraints, so every component gets absolute pixel bounds; for
	// example (14, 14, 30, 30) puts the refresh button as a 30×30 square at x = 14, y = 14.
	private static Constraints getSpringBounds(int x, int y, int width,
			int height)
	{
		return new SpringLayout.Constraints(Spring.constant(x),
				Spring.constant(y), Spring.constant(width),
				Spring.constant(height));
	}

	// Compares year and day of year in the default calendar, so two times on the same day compare
	// equal while the last day of one year and the first day of the next differ in YEAR.
	private static boolean theSameDay(Date dt1, Date dt2)
	{
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		calendar1.setTime(dt1);
		calendar2.setTime(dt2);
		return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR))
				&& (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2
						.get(Calendar.DAY_OF_YEAR));
	}

	// Resolves an image path relative to the Resource class; Class.getResource returns null when
	// the name is not found.
	private static URL getResource(String strResourceName)
	{
		return Resource.class.getResource(strResourceName);
	}

	private void createUI()
	{
		Icon icon;

		// Microba is initialised before the CalendarPane below is created.
		Microba.init();

		// initial UI infos
		setLayout(new SpringLayout());
		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		setPreferredSize(this.getSize());
		Container contentPane = this.getContentPane();
		// Focus moves through components in the order they are added to the content pane.
		contentPane.setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy());

		// Refresh
		icon = new ImageIcon(getResource("refresh.png"));
		jbRefresh = new JButton(icon);
		jbRefresh.setBorder(borderFlatButton);
		jbRefresh.setBackground(Color.white);
		jbRefresh.addMouseListener(this);
		// The mapped string may hold several parts separated by "/n"; only the text before the
		// first separator becomes the tooltip.
		jbRefresh.setToolTipText(Resource.MapString("Refresh/nRefresh").split("/n")[0]);
		jbRefresh.setActionCommand(ACTION_REFRESH);
		contentPane.add(jbRefresh, getSpringBounds(14, 14, 30, 30));

		// Seperator
		contentPane.add(new JSeparator(SwingConstants.VERTICAL), getSpringBounds(47, 16, 1, 26));

		// Previous
		icon = new ImageIcon(getResource("previous.png"));
		jbPrevious = new JButton(icon);
		jbPrevious.setBorder(borderFlatButton);
		jbPrevious.setBackground(Color.white);
		jbPrevious.addMouseListener(this);
		jbPrevious.setToolTipText(Resource.MapString("Previous Day/nPrevious Day").split("/n")[0]);
		jbPrevious.setActionCommand(ACTION_PREVIOUS);
		contentPane.add(jbPrevious, getSpringBounds(49, 14, 30, 30));

		// Next
		icon = new ImageIcon(getResource("next.png"));
		jbNext = new JButton(icon);
		jbNext.setBorder(borderFlatButton);
		jbNext.setBackground(Color.white);
		jbNext.addMouseListener(this);
		jbNext.setToolTipText(Resource.MapString("Next Day/nNext Day").split("/n")[0]);
		jbNext.setActionCommand(ACTION_NEXT);
		contentPane.add(jbNext, getSpringBounds(79, 14, 30, 30));

		// calendar
		calendarPane = new CalendarPane();
		calendarPane.setShowNumberOfWeek(false);
		calendarPane.setShowNoneButton(false);
		calendarPane.setShowTodayButton(false);
		calendarPane.setStyle(CalendarPane.STYLE_CLASSIC);
		calendarPane.setBorder(borderDefaultLineBorder);
		// The policy marks every day listed in adtPresentDates as a holiday, which is how days
		// with recordings stand out in the calendar.
		calendarPane.setHolidayPolicy(new GotClipPolicy());
		contentPane.add(calendarPane, getSpringBounds(14, 47, 196, 150));
		
		// Show Schedule
		jcbShowSchedule = new JCheckBox(Resource.MapString("Show Records"), false);
		contentPane.add(jcbShowSchedule, getSpringBounds(14, 202, 196, 25));
		
		// Show Event
		jcbShowEvents = new JCheckBox(Resource.MapString("Show Event Log"), false);
		contentPane.add(jcbShowEvents, getSpringBounds(14, 232, 196, 25));

		// Spinner Datetime
		JLabel jlStartTime = new JLabel(Resource.MapString("Start Time:"));
		jspDateStart = new JSpinner(new SpinnerDateModel());
		DateEditor jspdeDateStart = new DateEditor(jspDateStart, "yyyy/MM/dd");
		jspDateStart.setEditor(jspdeDateStart);
		jspTimeStart = new JSpinner(new SpinnerDateModel());
		DateEditor jspdeTimeStart = new DateEditor(jspTimeStart, "HH:mm:ss");
		jspTimeStart.setEditor(jspdeTimeStart);
		JLabel jlEndTime = new JLabel(Resource.MapString("End Time:"));
		jspDateEnd = new JSpinner(new SpinnerDateModel());
		DateEditor jspdeDateEnd = new DateEditor(jspDateEnd, "yyyy/MM/dd");
		jspDateEnd.setEditor(jspdeDateEnd);
		jspTimeEnd = new JSpinner(new SpinnerDateModel());
		DateEditor jspdeTimeEnd = new DateEditor(jspTimeEnd, "HH:mm:ss");
		jspTimeEnd.setEditor(jspdeTimeEnd);
		jbSetTime = new JButton(Resource.MapString("Setting"));
		jbSetTime.setActionCommand(ACTION_SETTIME);
		jbSetTime.setMargin(DEFAULT_BUTTON_MARGIN);
		JPanel jpDateTimeRange = new JPanel();
		jpDateTimeRange.setLayout(new SpringLayout());
		jpDateTimeRange.setBorder(BorderFactory.createTitledBorder(Resource.MapString("Date Time Period")));
		jpDateTimeRange.add(jlStartTime, getSpringBounds(5, 0, 110, 25));
		jpDateTimeRange.add(jspDateStart, getSpringBounds(115, 0, 108, 25));
		jpDateTimeRange.add(jspTimeStart, getSpringBounds(225, 0, 88, 25));
		jpDateTimeRange.add(jlEndTime, getSpringBounds(5, 30, 110, 25));
		jpDateTimeRange.add(jspDateEnd, getSpringBounds(115, 30, 108, 25));
		jpDateTimeRange.add(jspTimeEnd, getSpringBounds(225, 30, 88, 25));
		// Only non-NAS databases get the Setting button, which previews the spinner period through
		// onSetTime.
		if (m_dbType != IDateTimeSearcher.eDBType_NAS){
			jpDateTimeRange.add(jbSetTime, getSpringBounds(213, 58, 100, 25));
		}
		contentPane.add(jpDateTimeRange, getSpringBounds(220, 14, 335, 110));

		// preview
		jcbEnablePreview = new JCheckBox(Resource.MapString("Enable Preview"), false);
		// Preview starts out enabled even though the box was built unchecked; the item listener is
		// added only later, so this change starts no preview.
		jcbEnablePreview.setSelected(true);
		// Hidden until updateTime sets and shows the time of the current preview frame.
		jlPresentTime = new JLabel("13:59:22");
		jlPresentTime.setHorizontalAlignment(SwingConstants.RIGHT);
		jlPresentTime.setVisible(false);
		// The kernel draws preview frames into this 256×192 buffer; the preview label's icon wraps
		// the same image, so repainting the label shows each new frame. A new TYPE_INT_RGB image
		// starts with all pixels zero, which is black.
		previewImgBuffer = new BufferedImage(256, 192,
				BufferedImage.TYPE_INT_RGB);
		previewImgBuffer.getGraphics().setColor(Color.black);
		icon = new ImageIcon(previewImgBuffer);
		jlPreview = new JLabel(icon);
		JPanel jpPreview = new JPanel();
		jpPreview.setLayout(new SpringLayout());
		jpPreview.setBorder(BorderFactory.createTitledBorder(Resource.MapString("Video Preview")));
		jpPreview.add(jcbEnablePreview, getSpringBounds(12, 0, 196, 25));
		jpPreview.add(jlPresentTime, getSpringBounds(170, 0, 98, 25));
		jpPreview.add(jlPreview, getSpringBounds(14, 48, 256, 192));
		contentPane.add(jpPreview, getSpringBounds(560, 14, 294, 275));

		// paint time line
		timelinePanel = new TimeLinePanel();
		timelinePanel.setPreferredSize(new Dimension(840, 205));
		timelinePanel.setBackground(Color.white);
		// These match the check boxes, which start unchecked: recorded clips and events are
		// hidden, while the schedule stays visible.
		timelinePanel.setVisibleRecord(false);
		timelinePanel.setVisibleScheduled(true);
		timelinePanel.setVisibleEvents(false);
		contentPane.add(timelinePanel, getSpringBounds(14, 302, 840, 205));

		// event table
		Object[][] tableContents = null;
		Object[] tableColumnTitles =
		{ "", Resource.MapString("Color"), Resource.MapString("Event Type"), "" };
		// Columns are: enabled flag, colour, description, and the EventType key in a hidden fourth
		// column. NAS gets two fixed red rows whose colours are also pushed into the timeline;
		// other types get one row per EventType value, using the timeline's current colours.
		if (m_dbType == IDateTimeSearcher.eDBType_NAS)
		{
			final int iEventColorCount = 2;
			tableContents = new Object[iEventColorCount][4];
			tableContents[0][0] = false;
			tableContents[0][1] = Color.red;
			tableContents[0][2] = Resource.MapString(EventInfo.mapEVENT_TYPE_DESC.get(EventType.SIGNAL_LOST));
			tableContents[0][3] = EventType.SIGNAL_LOST;
			timelinePanel.setEventColor((EventType) tableContents[0][3], (Color) tableContents[0][1]);
			tableContents[1][0] = false;
			tableContents[1][1] = Color.red;
			tableContents[1][2] = Resource.MapString(EventInfo.mapEVENT_TYPE_DESC.get(EventType.GENERAL_MOTION_DEVICE));
			tableContents[1][3] = EventType.GENERAL_MOTION_DEVICE;
			timelinePanel.setEventColor((EventType) tableContents[1][3],
					(Color) tableContents[1][1]);
		} else
		{
			final int iEventColorCount = EventType.values().length;
			tableContents = new Object[iEventColorCount][4];
			for (int i = 0; i < iEventColorCount; ++i)
			{
				tableContents[i][0] = false;
				tableContents[i][1] = timelinePanel.getEventColor(EventType.values()[i]);
				tableContents[i][2] = Resource.MapString(EventInfo.mapEVENT_TYPE_DESC.get(EventType.values()[i]));
				tableContents[i][3] = EventType.values()[i];
			}
		}
		// Each editor also serves as its column's renderer; the dialog listens to both so
		// editingStopped can apply a changed flag or colour to the timeline.
		@SuppressWarnings("rawtypes")
		TableCellEditor ace = new ArrowCheckEditor();
		@SuppressWarnings("rawtypes")
		TableCellEditor ce = new ColorEditor();
		ace.addCellEditorListener(this);
		ce.addCellEditorListener(this);
		jtEventDisplay = new JTable(tableContents, tableColumnTitles);
		jtEventDisplay.setRowHeight(19);
		jtEventDisplay.setRowMargin(2);
		jtEventDisplay.setBorder(borderDefaultLineBorder);
		jtEventDisplay.setGridColor(Color.lightGray);
		jtEventDisplay.getTableHeader().setBorder(borderDefaultLineBorder);
		jtEventDisplay.getTableHeader().setBackground(veryLightGray);
		jtEventDisplay.getColumnModel().setColumnMargin(3);
		jtEventDisplay.getColumnModel().getColumn(0).setPreferredWidth(45);
		jtEventDisplay.getColumnModel().getColumn(1).setPreferredWidth(75);
		jtEventDisplay.getColumnModel().getColumn(2).setPreferredWidth(200);
		jtEventDisplay.getColumnModel().getColumn(0).setCellEditor(ace);
		jtEventDisplay.getColumnModel().getColumn(0).setCellRenderer(
				(TableCellRenderer) ace);
		jtEventDisplay.getColumnModel().getColumn(1).setCellEditor(ce);
		jtEventDisplay.getColumnModel().getColumn(1).setCellRenderer(
				(TableCellRenderer) ce);
		jtEventDisplay.getColumnModel().getColumn(3).setCellRenderer(
				new NullCellRenderer());
		// Zero width hides the EventType column from view while it stays in the model, where
		// editingStopped reads it.
		jtEventDisplay.getColumnModel().getColumn(3).setWidth(0);
		jtEventDisplay.getColumnModel().getColumn(3).setMaxWidth(0);
		jtEventDisplay.getColumnModel().getColumn(3).setMinWidth(0);
		// The table's model reports Object for every column, so this removes the default editor
		// for plain columns and leaves only the flag and colour columns editable through their own
		// editors.
		jtEventDisplay.setDefaultEditor(jtEventDisplay.getColumnClass(2), null);
		// below enable table header
		jtEventDisplay.getTableHeader().setReorderingAllowed(false);
		// With sorting enabled, view rows can differ from model rows, which is why editingStopped
		// converts the selected row index.
		jtEventDisplay.setAutoCreateRowSorter(true);
		jtEventDisplay.setSurrendersFocusOnKeystroke(true);
		// The table is not inside a scroll pane, so its header has to be added and placed by hand
		// above it.
		contentPane.add(jtEventDisplay.getTableHeader(),
				getSpringBounds(222, 130, 331, 24));
		contentPane.add(jtEventDisplay, getSpringBounds(222, 154, 331, 133));

		// fix color table for schedule
		// 0 for Record Only
		// 1 for Record on Moving
		// 2 for Boost Record
		// 3 for Record on Event
		final ColorLabel clRecordOnly = new ColorLabel(timelinePanel
				.getScheduleColor(ScheduleType.OP_RECORD_ONLY));
		// Each legend swatch shows the timeline's colour for its schedule type, and each text
		// label is tied to its swatch.
		final JLabel jlRecordOnly = new JLabel(Resource.MapString("Record Always"));
		jlRecordOnly.setLabelFor(clRecordOnly);
		final ColorLabel clMovingOnly = new ColorLabel(timelinePanel
				.getScheduleColor(ScheduleType.OP_RECORD_MOVING_ONLY));
		final JLabel jlMovingOnly = new JLabel(Resource.MapString("Record on Motion"));
		jlMovingOnly.setLabelFor(clMovingOnly);
		final ColorLabel clBoost = new ColorLabel(timelinePanel
				.getScheduleColor(ScheduleType.OP_RECORD_BOOST));
		final JLabel jlBoost = new JLabel(Resource.MapString("Boosting Record"));
		jlBoost.setLabelFor(clBoost);
		final ColorLabel clOnEvent = new ColorLabel(timelinePanel
				.getScheduleColor(ScheduleType.OP_RECORD_ON_EVENT));
		final JLabel jlOnEvent = new JLabel(Resource.MapString("Record on Event"));
		jlOnEvent.setLabelFor(clOnEvent);
		jpClipColorTable = new JPanel();
		jpClipColorTable.setLayout(new SpringLayout());
		mapScheduleColor.put(ScheduleType.OP_RECORD_ONLY, clRecordOnly);
		mapScheduleText.put(ScheduleType.OP_RECORD_ONLY, jlRecordOnly);
		mapScheduleColor.put(ScheduleType.OP_RECORD_MOVING_ONLY, clMovingOnly);
		mapScheduleText.put(ScheduleType.OP_RECORD_MOVING_ONLY, jlMovingOnly);
		mapScheduleColor.put(ScheduleType.OP_RECORD_BOOST, clBoost);
		mapScheduleText.put(ScheduleType.OP_RECORD_BOOST, jlBoost);
		mapScheduleColor.put(ScheduleType.OP_RECORD_ON_EVENT, clOnEvent);
		mapScheduleText.put(ScheduleType.OP_RECORD_ON_EVENT, jlOnEvent);
		// Two columns of two rows: slot 0 at (0, 0), slot 1 at (0, 18), slot 2 at (210, 0), slot 3
		// at (210, 18), each a 70-pixel swatch followed by its text 70 pixels to the right.
		aposScheduleColor[0] = getSpringBounds(0, 0, 70, 14);
		aposScheduleText[0] = getSpringBounds(70, 0, 120, 14);
		aposScheduleColor[1] = getSpringBounds(0, 18, 70, 14);
		aposScheduleText[1] = getSpringBounds(70, 18, 120, 14);
		aposScheduleColor[2] = getSpringBounds(210, 0, 70, 14);
		aposScheduleText[2] = getSpringBounds(280, 0, 120, 14);
		aposScheduleColor[3] = getSpringBounds(210, 18, 70, 14);
		aposScheduleText[3] = getSpringBounds(280, 18, 120, 14);
		contentPane.add(jpClipColorTable, getSpringBounds(14, 513, 420, 36));
		// For other database types the legend stays hidden until "Show Records" is checked (see
		// itemStateChanged).
		if (m_dbType == IDateTimeSearcher.eDBType_NAS)
		{
			jpClipColorTable.setVisible(true);
		}
		else
		{
			jpClipColorTable.setVisible(false);
		}

		// direct OK
		icon = new ImageIcon(getResource("ok.png"));
		jbOK = new JButton(Resource.MapString("OK"), icon);
		jbOK.setActionCommand(ACTION_OK);
		jbOK.setMargin(DEFAULT_BUTTON_MARGIN);
		jbOK.setHorizontalAlignment(SwingConstants.LEFT);
		jbOK.setIconTextGap(10);
		contentPane.add(jbOK, getSpringBounds(665, 525, 91, 25));

		// direct Cancel
		icon = new ImageIcon(getResource("cancel.png"));
		jbCancel = new JButton(Resource.MapString("Cancel"), icon);
		jbCancel.setActionCommand(ACTION_CANCEL);
		jbCancel.setMargin(DEFAULT_BUTTON_MARGIN);
		jbCancel.setHorizontalAlignment(SwingConstants.LEFT);
		jbCancel.setIconTextGap(10);
		contentPane.add(jbCancel, getSpringBounds(761, 525, 91, 25));
	}

	private void addListeners()
	{
		this.addWindowListener(this);
		// The calendar changes the shown day only when the picked day is in adtPresentDates;
		// picking a day without recordings leaves the timeline and iCurrentPresentDate as they
		// were. adtPresentDates must be set before the calendar fires.
		calendarPane.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Date dtNew = calendarPane.getDate();
				for (int i = 0; i < adtPresentDates.length; ++i)
					if (GaldaBex.theSameDay(adtPresentDates[i],
							dtNew))
					{
						iCurrentPresentDate = i;
						updateTimeline(dtNew);
						break;
					}
			}
		});
		timelinePanel.addSelectionListener(this);
		jcbShowSchedule.addItemListener(this);
		jcbShowEvents.addItemListener(this);
		jcbEnablePreview.addItemListener(this);

		jspDateStart.addChangeListener(this);
		jspTimeStart.addChangeListener(this);
		jspDateEnd.addChangeListener(this);
		jspTimeEnd.addChangeListener(this);

		jbOK.addActionListener(this);
		jbCancel.addActionListener(this);
		jbRefresh.addActionListener(this);
		jbPrevious.addActionListener(this);
		jbNext.addActionListener(this);
		jbSetTime.addActionListener(this);
	}

	// Loads one day of record info, with events only when that box is checked, rebuilds the camera
	// rows and row-to-ID map, then reapplies the stored cameras and manual period.
	// abCameraSelected is sized from the timeline's camera count before its cameras are removed
	// and replaced.
	private void updateTimeline(Date date)
	{
		timelinePanel.setDate(date);
		CameraRecordInfo[] acri = idtsKernel.fillDayRecordInfo(date,
				jcbShowEvents.isSelected());
		String[] astrCameraName = new String[acri.length];
		if (null == abCameraSelected)
		{
			abCameraSelected = new boolean[timelinePanel.getCameraCount()];
		}
		timelinePanel.removeAllCamera();
		mapCameraID.clear();
		for (int i = 0; i < acri.length; ++i)
		{
			astrCameraName[i] = idtsKernel.getCameraName(acri[i].getCameraID());
			mapCameraID.put(i, acri[i].getCameraID());
		}
		timelinePanel.addCameras(acri, astrCameraName);
		timelinePanel.manualSelect(abCameraSelected, this.dtManualStart,
				this.dtManualEnd);
	}

	// The date and time spinners both receive the full Date and each editor shows only its part;
	// mergeDateTime later recombines them. Clearing lastModifiedSpinner marks the period as set by
	// code rather than edited.
	private void setDateTimeSpinnerValue(Date dtStart, Date dtEnd)
	{
		bIgnoreStateChange = true;
		jspDateStart.getModel().setValue(dtStart);
		jspTimeStart.getModel().setValue(dtStart);
		jspDateEnd.getModel().setValue(dtEnd);
		jspTimeEnd.getModel().setValue(dtEnd);
		bIgnoreStateChange = false;
		lastModifiedSpinner = null;
	}

	// Fills the legend with supported types in the kernel's order, skipping types without a label
	// and stopping after four; for a list [BOOST, unknown, ONLY], BOOST takes slot 0 and ONLY slot
	// 1.
	private void updateScheduleTypeLabels()
	{
		ScheduleType[] aTypeList = idtsKernel.getSupportedScheduleTypeList();
		jpClipColorTable.removeAll();
		int addCount = 0;
		for (int i = 0; i < aTypeList.length && addCount < 4; ++i)
		{
			if (this.mapScheduleColor.containsKey(aTypeList[i]))
			{
				jpClipColorTable.add(mapScheduleColor.get(aTypeList[i]),
						aposScheduleColor[addCount]);
				jpClipColorTable.add(mapScheduleText.get(aTypeList[i]),
						aposScheduleText[addCount]);
				addCount++;
			}
		}
	}

	// Reloads everything from the kernel. The default day is the last entry of the date list, or
	// the current time when the list is empty. The manual and playback periods collapse to that
	// single instant and all camera flags are cleared. An exception is printed and swallowed,
	// which can leave the remaining steps undone.
	public void updateData()
	{
		try
		{
			idtsKernel.RefreshData();
			adtPresentDates = idtsKernel.getDateList();
			iCurrentPresentDate = 0;

			Date dtDefault = Calendar.getInstance().getTime();
			if ((adtPresentDates != null) && (adtPresentDates.length > 0))
			{
				iCurrentPresentDate = adtPresentDates.length - 1;
				dtDefault = adtPresentDates[adtPresentDates.length - 1];
			}
			dtPlaybackStart = dtDefault;
			dtPlaybackEnd = dtDefault;
			// Fresh copies, because other paths change the manual dates in place with setTime and
			// must not alter dtDefault or the playback dates.
			dtManualStart = new Date(dtDefault.getTime());
			dtManualEnd = new Date(dtDefault.getTime());
			for (int i = 0; abCameraSelected != null
					&& i < abCameraSelected.length; ++i)
			{
				abCameraSelected[i] = false;
			}

			// setup basic date and camera
			if (dtDefault.equals(calendarPane.getDate())
					|| adtPresentDates == null
					|| (adtPresentDates != null && adtPresentDates.length == 0))
			{
				updateTimeline(dtDefault);
			}
			calendarPane.setDate(dtDefault);

			// setup spinner
			setDateTimeSpinnerValue(dtDefault, dtDefault);

			// setup schedule clip label
			updateScheduleTypeLabels();

			// setup event column
			boolean bEventSupported = idtsKernel.IsEventSupported();
			jcbShowEvents.setVisible(bEventSupported);
			jtEventDisplay.setVisible(bEventSupported);
			jtEventDisplay.getTableHeader().setVisible(bEventSupported);
		} catch (Exception err)
		{
			System.out.println(err.getMessage());
		}
	}

	// Takes year, month and day, plus milliseconds, from dtDate and only hour, minute and second
	// from dtTime; for example, day D at 00:00:00.500 merged with a time of 13:05:10 gives day D
	// at 13:05:10.500.
	private Date mergeDateTime(Date dtDate, Date dtTime)
	{
		Calendar calendar = Calendar.getInstance();
		Calendar calendarTime = Calendar.getInstance();
		calendar.setTime(dtDate);
		calendarTime.setTime(dtTime);
		calendar.set(Calendar.HOUR_OF_DAY, calendarTime
				.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, calendarTime.get(Calendar.SECOND));
		return calendar.getTime();
	}

	// ////////////////////////////////////////////////////////////////////
	// implement for ItemListener
	// ////////////////////////////////////////////////////////////////////

	public void itemStateChanged(ItemEvent e)
	{
		// Only real select and deselect changes are handled.
		if ((e.getStateChange() != ItemEvent.SELECTED)
				&& (e.getStateChange() != ItemEvent.DESELECTED))
			return;
		if (e.getItemSelectable() == jcbShowSchedule)
		{
			timelinePanel
					.setVisibleRecord(e.getStateChange() == ItemEvent.SELECTED);

			// The NAS legend is always shown, so only other database types tie its visibility to
			// "Show Records".
			if (m_dbType != IDateTimeSearcher.eDBType_NAS)
			{
				jpClipColorTable
						.setVisible(e.getStateChange() == ItemEvent.SELECTED);
			}
		} else if (e.getItemSelectable() == jcbShowEvents)
		{
			timelinePanel
					.setVisibleEvents(e.getStateChange() == ItemEvent.SELECTED);
			// update new column for Event if need
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			updateTimeline(calendarPane.getDate());
			this.setCursor(Cursor.getDefaultCursor());
		} else if (e.getItemSelectable() == jcbEnablePreview)
		{
			if (this.jcbEnablePreview.isSelected())
			{
				// Re-enabling preview plays the period for the first selected row only, passing
				// the row index as the channel.
				for (int i = 0; abCameraSelected != null
						&& i < abCameraSelected.length; ++i)
				{
					if (abCameraSelected[i])
					{
						idtsKernel.previewPeriod(i, dtManualStart, dtManualEnd,
								previewImgBuffer, this);
						break;
					}
				}
			} else
			{
				// Disabling stops the kernel preview, hides the time label and blanks the shared
				// buffer so the label shows an empty frame.
				idtsKernel.stopPreview();
				jlPresentTime.setVisible(false);
				previewImgBuffer.getGraphics().clearRect(0, 0,
						previewImgBuffer.getWidth(),
						previewImgBuffer.getHeight());
				jlPreview.repaint();
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// implement for ActionListener
	// ////////////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent e)
	{
		// Identity comparison works because each button's command was set from these same
		// constants.
		if (e.getActionCommand() == ACTION_OK)
		{
			this.onOK();
		} else if (e.getActionCommand() == ACTION_CANCEL)
		{
			this.onCancel();
		} else if (e.getActionCommand() == ACTION_REFRESH)
		{
			this.onRefresh();
		} else if (e.getActionCommand() == ACTION_PREVIOUS)
		{
			this.onPrevious();
		} else if (e.getActionCommand() == ACTION_NEXT)
		{
			this.onNext();
		} else if (e.getActionCommand() == ACTION_SETTIME)
		{
			this.onSetTime();
		}
	}

	// The selection is handed over only after it passes ValidateSelection; the preview is stopped
	// first, and the clear uses the buffer's 256×192 size.
	private void onOK()
	{
		if (true == this.ValidateSelection())
		{
			idtsKernel.stopPreview();
			idtsKernel.setPlaybackPeriod(abCameraSelected, dtPlaybackStart,
					dtPlaybackEnd);
			previewImgBuffer.getGraphics().clearRect(0, 0, 256, 192);
			setVisible(false);
		}
	}

	private void onCancel()
	{
		idtsKernel.stopPreview();
		previewImgBuffer.getGraphics().clearRect(0, 0, 256, 192);
		setVisible(false);
	}

	private void onRefresh()
	{
		// call kernel to stop preview
		idtsKernel.stopPreview();

		// reset preview
		jlPresentTime.setVisible(false);
		previewImgBuffer.getGraphics().clearRect(0, 0,
				previewImgBuffer.getWidth(), previewImgBuffer.getHeight());
		jlPreview.repaint();

		// reset all selection
		for (int i = 0; abCameraSelected != null
				&& i < abCameraSelected.length; ++i)
		{
			abCameraSelected[i] = false;
		}

		// Refresh
		updateData();
	}

	// Clamps at the first date; changing the calendar date leaves the timeline reload to the
	// calendar listener. Exceptions from the calendar are ignored.
	private void onPrevious()
	{
		iCurrentPresentDate = Math.max(0, iCurrentPresentDate - 1);
		try
		{
			if ((adtPresentDates != null) && (adtPresentDates.length > 0))
			{
				calendarPane.setDate(adtPresentDates[iCurrentPresentDate]);
			}
		} catch (Exception err)
		{
		}
	}

	// Clamps at the last date; with five dates, index 4 stays at 4.
	private void onNext()
	{
		iCurrentPresentDate = Math.min(adtPresentDates.length - 1,
				iCurrentPresentDate + 1);
		try
		{
			if ((adtPresentDates != null) && (adtPresentDates.length > 0))
			{
				calendarPane.setDate(adtPresentDates[iCurrentPresentDate]);
			}
		} catch (Exception err)
		{
		}
	}

	// Unlike a timeline selection or re-enabling preview, which preview only the first selected
	// row, this previews every selected row in turn.
	private void onSetTime()
	{
		if (ValidateSelection() && this.jcbEnablePreview.isSelected())
		{
			for (int i = 0; abCameraSelected != null
					&& i < abCameraSelected.length; ++i)
			{
				if (true == abCameraSelected[i])
				{
					this.idtsKernel.previewPeriod(i, this.dtManualStart,
							this.dtManualEnd, previewImgBuffer, this);
				}
			}
		}
	}

	/**
	 * Validate the current selection
	 * 
	 * @return true if valid
	 */
	private boolean ValidateSelection()
	{
		// must have one camera selected at least
		boolean bCameraSelected = false;
		// A missing or all-false flag array fails with the "No camera" message before any time
		// checks.
		for (int i = 0; abCameraSelected != null
				&& i < abCameraSelected.length; ++i)
		{
			if (true == abCameraSelected[i])
			{
				bCameraSelected = true;
				break;
			}
		}
		if (false == bCameraSelected)
		{
			JOptionPane.showMessageDialog(this, Resource.MapString(STR_NO_CAMERA));
			return false;
		}
		
		// must start and end time not exceed 1 week
		if (lastModifiedSpinner != null)
		{
			// Both ends are rebuilt from the spinners only when the user has edited them since
			// they were last set by code.
			Date dtStart = mergeDateTime((Date) jspDateStart.getValue(), (Date) jspTimeStart
					.getValue());
			Date dtEnd = mergeDateTime((Date) jspDateEnd.getValue(), (Date) jspTimeEnd
					.getValue());
			// When the range is too long, the end the user did not edit is moved. For example, if
			// the start is edited to day D 00:00 with the end at D+9 00:00, the end becomes D+7
			// 00:00 and the message names the ending time.
			if ((dtEnd.getTime() - dtStart.getTime()) > MAXIMUM_TIME_RANGE)
			{
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				String strTimeToReset;
				Date dtReset;
				if (lastModifiedSpinner == jspDateStart
						|| lastModifiedSpinner == jspDateStart.getEditor()
						|| lastModifiedSpinner == jspTimeStart
						|| lastModifiedSpinner == jspTimeStart.getEditor())
				{
					dtEnd.setTime(dtStart.getTime() + MAXIMUM_TIME_RANGE);
					strTimeToReset = Resource.MapString("Ending time");
					dtReset = dtEnd;
				} else
				{
					dtStart.setTime(dtEnd.getTime() - MAXIMUM_TIME_RANGE);
					strTimeToReset = Resource.MapString("Starting time");
					dtReset = dtStart;
				}
				JOptionPane.showMessageDialog(this, String.format(Resource.MapString(STR_EXCEED_MAX_DURATION).replaceAll("/n", "\n"),
						MAXIMUM_TIME_RANGE / (24 * 60 * 60 * 1000),
						strTimeToReset, df.format(dtReset)));
				// Writes the corrected period back without triggering stateChanged; this also
				// clears lastModifiedSpinner.
				setDateTimeSpinnerValue(dtStart, dtEnd);
			}
			dtPlaybackStart = dtStart;
			dtPlaybackEnd = dtEnd;
			dtManualStart.setTime(dtStart.getTime());
			dtManualEnd.setTime(dtEnd.getTime());
			
			// find the first recorded time in the period; show its day in the calendar
			Date dtFirstAvailable = this.idtsKernel.hasRecordInPeriod(abCameraSelected, dtStart, dtEnd);
			if (dtFirstAvailable.after(dtEnd))
			{
				JOptionPane.showMessageDialog(this, Resource.MapString(STR_NO_VIDEO));
				timelinePanel.manualSelect(abCameraSelected, dtManualStart, dtManualEnd);
				return false;
			}
			// A first recording on another day moves the calendar there, leaving the timeline
			// reload to the calendar listener; on the same day the highlight is reapplied
			// directly.
			if (!theSameDay(dtFirstAvailable, calendarPane.getDate()))
			{
				try
				{
					calendarPane.setDate(dtFirstAvailable);
				} catch (Exception err)
				{
				}
			}
			else
			{
				timelinePanel.manualSelect(abCameraSelected, dtManualStart, dtManualEnd);
			}
		}
		return true;
	}

	// ////////////////////////////////////////////////////////////////////
	// implement for MouseListener
	// ////////////////////////////////////////////////////////////////////

	public void mouseClicked(MouseEvent e)
	{
	}

	// The dialog is registered as the mouse listener only on the refresh, previous and next
	// buttons: a raised border shows on hover, a lowered one while pressed, and none after the
	// pointer leaves.
	public void mouseEntered(MouseEvent e)
	{
		if ((JButton.class.isInstance(e.getComponent())))
		{
			((JButton) e.getComponent())
					.setBorder(borderFlatButtonMouseOver);
		}
	}

	public void mouseExited(MouseEvent e)
	{
		if ((JButton.class.isInstance(e.getComponent())))
		{
			((JButton) e.getComponent())
					.setBorder(borderFlatButton);
		}
	}

	public void mousePressed(MouseEvent e)
	{
		if ((JButton.class.isInstance(e.getComponent())))
		{
			((JButton) e.getComponent())
					.setBorder(borderFlatButtonPressed);
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		if ((JButton.class.isInstance(e.getComponent())))
		{
			((JButton) e.getComponent())
					.setBorder(borderFlatButtonMouseOver);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// implement for ChangeListener
	// ////////////////////////////////////////////////////////////////////

	public void stateChanged(ChangeEvent e)
	{
		// Each user edit recomputes both ends and highlights them on the timeline; the seven-day
		// limit is checked only later, in ValidateSelection.
		if (!bIgnoreStateChange)
		{
			lastModifiedSpinner = e.getSource();
			dtManualStart = mergeDateTime((Date) jspDateStart.getValue(),
					(Date) jspTimeStart.getValue());
			dtManualEnd = mergeDateTime((Date) jspDateEnd.getValue(),
					(Date) jspTimeEnd.getValue());
			timelinePanel.manualSelect(abCameraSelected, dtManualStart,
					dtManualEnd);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// implement for CellEditorListener
	// ////////////////////////////////////////////////////////////////////

	public void editingCanceled(ChangeEvent e)
	{
	}

	public void editingStopped(ChangeEvent e)
	{
		// A selected row in view coordinates is mapped through the sorter to the model, whose
		// hidden column 3 holds the EventType.
		if (jtEventDisplay.getSelectedRow() >= 0
				&& jtEventDisplay.getSelectedRow() < jtEventDisplay
						.getRowCount())
		{
			int iSelectionRowIndex = jtEventDisplay
					.convertRowIndexToModel(jtEventDisplay.getSelectedRow());
			EventType eventType = (EventType) jtEventDisplay.getModel().getValueAt(
					iSelectionRowIndex, 3);
			// The source tells which editor finished: the check box sets the event's visibility,
			// the combo sets its colour. Either way the value comes from the column's own editor.
			if (ArrowCheckEditor.class.isInstance(e.getSource()))
			{
				// Column reordering is turned off, so view and model indexes match, but the
				// conversion keeps this correct either way.
				TableColumn CheckBoxColumn = jtEventDisplay.getColumnModel()
						.getColumn(jtEventDisplay.convertColumnIndexToView(0));
				boolean enabled = (Boolean) CheckBoxColumn.getCellEditor()
						.getCellEditorValue();
				timelinePanel.setEventEnabled(eventType, enabled);
				timelinePanel.repaint();
			} else if (ColorEditor.class.isInstance(e.getSource()))
			{
				TableColumn ColorColumn = jtEventDisplay.getColumnModel()
						.getColumn(jtEventDisplay.convertColumnIndexToView(1));
				Color color = (Color) ColorColumn.getCellEditor()
						.getCellEditorValue();
				timelinePanel.setEventColor(eventType, color);
				timelinePanel.repaint();
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// implement for WindowListener
	// ////////////////////////////////////////////////////////////////////

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)
	{
	}

	// Closing only hides the dialog, so the preview is stopped and the buffer cleared here.
	public void windowClosing(WindowEvent e)
	{
		idtsKernel.stopPreview();
		previewImgBuffer.getGraphics().clearRect(0, 0, 256, 192);
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}

	// ////////////////////////////////////////////////////////////////////
	// implement for ISelectionListener
	// ////////////////////////////////////////////////////////////////////

	public void handleSelection(boolean[] abSelected, Date dtStart, Date dtEnd)
	{
		// The playback dates keep the caller's objects, while the manual dates are copied into in
		// place. The flags are copied so later changes by the caller have no effect here.
		dtPlaybackStart = dtStart;
		dtPlaybackEnd = dtEnd;
		dtManualStart.setTime(dtStart.getTime());
		dtManualEnd.setTime(dtEnd.getTime());
		abCameraSelected = Arrays.copyOf(abSelected, abSelected.length);
		// The loop runs over the timeline's camera count, so abSelected must be at least that
		// long. The spinners are updated and a preview started only for the first selected row;
		// with no row selected, neither happens.
		for (int i = 0; i < timelinePanel.getCameraCount(); ++i)
		{
			if (abSelected[i])
			{
				if (this.jcbEnablePreview.isSelected())
				{
					idtsKernel.previewPeriod(i, dtStart, dtEnd,
							previewImgBuffer, this);
				}
				setDateTimeSpinnerValue(dtStart, dtEnd);
				break;
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// implement for IPreviewListener
	// ////////////////////////////////////////////////////////////////////

	public void processChannelExceed()
	{
		// Kernel callback raised when a preview would need more channels than it allows.
		JOptionPane.showMessageDialog(this, Resource.MapString(STR_EXCEED_MAX_CHANNEL));
	}

	public void updateImage()
	{
		// The kernel has drawn a new frame into the shared buffer, so repainting the label shows
		// it.
		jlPreview.repaint();
	}

	public void updateTime(Date dtTime)
	{
		// Shows the time of the frame being previewed and makes the time label visible.
		DateFormat df = new SimpleDateFormat("HH:mm:ss");
		jlPresentTime.setVisible(true);
		jlPresentTime.setText(df.format(dtTime));
		jlPresentTime.repaint();
	}
	
	// for plug in
	public void setKernel(IDateTimeSearcher idts)
	{
		// Reloads all data from the new kernel; m_dbType and the layout built from it are not
		// recomputed.
		idtsKernel = idts;
		updateData();
	}
	public IDateTimeSearcher getKernel()
	{
		return idtsKernel;
	}

	// ////////////////////////////////////////////////////////////////////
	// class for ArrowCheckBox
	// ////////////////////////////////////////////////////////////////////

	private static class ArrowCheckBox extends JCheckBox
	{
		/**
		 * Width of the grey strip on the left that holds the row indicator icon.
		 */
		private static final int ARROW_WIDTH = 19;
		private final Icon iconNone = new ImageIcon(getResource("none.png"));
		private final Icon iconArrow = new ImageIcon(getResource("indicator.png"));
		private Icon icon = iconNone;

		public ArrowCheckBox()
		{
			this.icon = iconNone;
			this.setOpaque(true);
			this.setBorderPainted(true);
			this.setHorizontalAlignment(SwingConstants.CENTER);
		}

		public void processMouseEvent(MouseEvent e)
		{
			// Presses inside the left strip are dropped so clicking the indicator does not toggle
			// the box; a press at x = 10 is ignored, one at x = 25 toggles. All other events pass
			// through.
			if (e.getPoint().x > ARROW_WIDTH
					|| e.getID() != MouseEvent.MOUSE_PRESSED)
			{
				super.processMouseEvent(e);
			}
		}

		/**
		 * Paints the strip and icon, then shifts the graphics 20 pixels right and narrows the
		 * component by the same amount so the check box draws in the remaining area.
		 */
		public void paint(Graphics g)
		{
			g.setColor(veryLightGray);
			g.fillRect(0, 0, ARROW_WIDTH, this.getHeight());
			icon.paintIcon(this, g, 3,  3);
			g.translate(ARROW_WIDTH + 1, 0);
			this.setSize(this.getWidth() - (ARROW_WIDTH + 1), this.getHeight());
			super.paint(g);
		}

		public void setArrowVisible(boolean bVisible)
		{
			// The renderer shows the arrow on selected rows and the editor always shows it.
			icon = bVisible ? iconArrow : iconNone;
		}
	}

	// Renders with one ArrowCheckBox and edits with another. Any toggle of the editing box fires
	// editingStopped at once, so one click commits the new flag.
	private static class ArrowCheckEditor extends AbstractCellEditor implements
			TableCellRenderer, TableCellEditor, ItemListener
	{
		private ArrowCheckBox acpView;
		private ArrowCheckBox acpEdit;
		private Border focusBorder = null;
		private Border defaultBorder = null;
		private Border selectedBorder = null;

		public ArrowCheckEditor()
		{
			acpView = new ArrowCheckBox();
			acpEdit = new ArrowCheckBox();
			acpEdit.setSelected(true);
			acpEdit.addItemListener(this);
		}

		public Object getCellEditorValue()
		{
			// The committed value is the editing box's state, which editingStopped reads back
			// through the column's editor.
			return acpEdit.isSelected();
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column)
		{
			// Only Boolean cells are edited; any other value gets no component.
			if (Boolean.class.isInstance(value))
			{
				if (null == focusBorder)
				{
					focusBorder = BorderFactory.createLineBorder(table
							.getSelectionBackground().darker(), iDefaultBorderWidth);
				}
				acpEdit.setBackground(table.getSelectionBackground());
				acpEdit.setBorder(focusBorder);
				acpEdit.setArrowVisible(true);
				// The listener is detached while the cell's value is loaded so that loading does
				// not fire editingStopped.
				acpEdit.removeItemListener(this);
				acpEdit.setSelected((Boolean) value);
				acpEdit.addItemListener(this);
				return acpEdit;
			}
			return null;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			if (Boolean.class.isInstance(value))
			{
				// Borders are built on first use from the first table's colours and reused
				// afterwards.
				if (null == focusBorder)
				{
					focusBorder = BorderFactory.createLineBorder(table
							.getSelectionBackground().darker(), iDefaultBorderWidth);
				}
				if (null == defaultBorder)
				{
					defaultBorder = BorderFactory.createLineBorder(table
							.getBackground(), iDefaultBorderWidth);
				}
				if (null == selectedBorder)
				{
					selectedBorder = BorderFactory.createLineBorder(table
							.getSelectionBackground(), iDefaultBorderWidth);
				}
				acpView
						.setBackground(isSelected ? table
								.getSelectionBackground() : table
								.getBackground());
				// Focus takes precedence over selection, and selection over the default border.
				acpView.setBorder(hasFocus ? focusBorder : (isSelected ? selectedBorder : defaultBorder));
				acpView.setArrowVisible(isSelected);
				acpView.setSelected((Boolean) value);
				return acpView;
			}
			return null;
		}

		public void itemStateChanged(ItemEvent e)
		{
			fireEditingStopped();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// class for ColorEditor
	// ////////////////////////////////////////////////////////////////////

	private static class ColorEditor extends DefaultCellEditor implements
			TableCellRenderer, TableCellEditor, ActionListener
	{
		/**
		 * Static members, so every ColorEditor shares one combo box, one view label and one edit
		 * label.
		 */
		private static ColorLabel clView = null;
		private static ColorLabel clEdit = null;
		private static JComboBox jcb;

		private static final JLabel jlMoreColor;
		private static final Color[] DefaultColors;
		private static final ColorLabel[] DefaultColorLabels;

		static
		{
			// Eight colours: the first seven are offered as swatches, and the last entry's slot is
			// shown as "Other", which opens a colour chooser.
			DefaultColors = new Color[]
			{ new Color(0xaa3333), new Color(0x33aa33), new Color(0x33aaaa),
					new Color(0xaaaa33), new Color(0x3333aa),
					new Color(0xaa33aa), new Color(0xaaaaaa), Color.black };
			jlMoreColor = new JLabel("Other");
			jlMoreColor.setHorizontalAlignment(SwingConstants.CENTER);
			jlMoreColor.setPreferredSize(new Dimension(60, 18));
			jlMoreColor.setOpaque(true);
			// One label fewer than colours, so 7 swatches; the last combo index has no swatch.
			DefaultColorLabels = new ColorLabel[DefaultColors.length - 1];
			for (int i = 0; i < DefaultColorLabels.length; ++i)
			{
				DefaultColorLabels[i] = new ColorLabel(DefaultColors[i]);
				DefaultColorLabels[i].setMargin(new Insets(7, 5, 7, 5));
				DefaultColorLabels[i].setPreferredSize(new Dimension(60, 18));
				DefaultColorLabels[i].setOpaque(true);
			}
			clView = new ColorLabel();
			clView.setMargin(new Insets(6, 5, 7, 5));
			clView.setPreferredSize(new Dimension(65, 18));
			clView.setOpaque(true);
			clEdit = new ColorLabel();
			clEdit.setMargin(new Insets(3, 5, 3, 0));
			clEdit.setOpaque(true);
			// Starts with no selection so the combo's display area renders clEdit, the colour
			// being edited.
			jcb = new JComboBox(DefaultColors);
			jcb.setSelectedIndex(-1);
			jcb.setMaximumRowCount(DefaultColors.length);
			jcb.setRenderer(new ListCellRenderer()
			{
				public Component getListCellRendererComponent(JList jlist,
						Object value, int index, boolean isSelected,
						boolean cellFocused)
				{
					// Index -1 is the combo's closed display area, which shows the current colour.
					if (index < 0)
					{
						return ColorEditor.clEdit;
					}
					JComponent renderer = ColorEditor.jlMoreColor;
					// Every index except the last gets its palette swatch; the last shows "Other".
					if (index >= 0
							&& index < ColorEditor.jcb.getItemCount() - 1)
					{
						renderer = ColorEditor.DefaultColorLabels[index];
					}
					renderer.setBorder(isSelected ? borderDefaultLineBorder
							: null);
					renderer.setBackground(isSelected ? jlist
							.getSelectionBackground() : jlist.getBackground());
					return renderer;
				}
			});
		}

		private Border focusBorder = null;
		private Border defaultBorder = null;
		private Border selectedBorder = null;

		public ColorEditor()
		{
			// Wraps the shared combo box and adds this instance as its action listener.
			super(jcb);
			jcb.addActionListener(this);
		}

		@Override
		protected void finalize() throws Throwable
		{
			// Removes this instance from the shared combo box when it is finalised.
			jcb.removeActionListener(this);
			super.finalize();
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			if (Color.class.isInstance(value))
			{
				if (null == focusBorder)
				{
					focusBorder = BorderFactory.createLineBorder(table
							.getSelectionBackground().darker(), iDefaultBorderWidth);
				}
				if (null == defaultBorder)
				{
					defaultBorder = BorderFactory.createLineBorder(table
							.getBackground(), iDefaultBorderWidth);
				}
				if (null == selectedBorder)
				{
					selectedBorder = BorderFactory.createLineBorder(table
							.getSelectionBackground(), iDefaultBorderWidth);
				}
				clView
						.setBackground(isSelected ? table
								.getSelectionBackground() : table
								.getBackground());
				clView.setBorder(hasFocus ? focusBorder : (isSelected ? selectedBorder : defaultBorder));
				clView.setColor((Color) value);
				return clView;
			}
			return null;
		}

		public Object getCellEditorValue()
		{
			// The committed colour is whatever clEdit holds, not the combo's selected item.
			return clEdit.getColor();
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column)
		{
			if (Color.class.isInstance(value))
			{
				clEdit.setColor((Color) value);
				// Clearing the selection lets any pick, even the colour already shown, fire an
				// action and commit.
				jcb.setSelectedIndex(-1);
				delegate.setValue(value);
				return jcb;
			}
			return null;
		}

		public void actionPerformed(ActionEvent e)
		{
			// The last index opens the chooser with the current colour; a cancelled chooser
			// returns null, which commits nothing. Indices 0 to 6 commit their palette colour. The
			// -1 from clearing the selection is ignored.
			int selectedIndex = jcb.getSelectedIndex();
			if (selectedIndex == jcb.getItemCount() - 1)
			{
				Color newColor = JColorChooser.showDialog(clEdit, "", clEdit
						.getColor());
				if (newColor != null)
				{
					clEdit.setColor(newColor);
					fireEditingStopped();
				}
				jcb.setPopupVisible(false);
			} else if (selectedIndex >= 0
					&& selectedIndex < jcb.getItemCount() - 1)
			{
				clEdit.setColor(DefaultColors[selectedIndex]);
				fireEditingStopped();
			}
		}
	}

	// Renderer for the zero-width EventType column.
	private static class NullCellRenderer implements TableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			return null;
		}
	}
	
	// Days with recordings count as holidays, today counts as a special date, and no day is a
	// weekend; the veto-listener methods are empty.
	private class GotClipPolicy implements HolidayPolicy
	{

		/**
		 * A linear scan of adtPresentDates for a matching year and day of year, done for each day
		 * the calendar asks about.
		 */
		public boolean isHolliday(Object source, Calendar date)
		{
			Calendar calendar = Calendar.getInstance();
			if (adtPresentDates != null)
			{
				for (int i = 0; i < adtPresentDates.length; i++)
				{
					calendar.setTime(adtPresentDates[i]);
					if (calendar.get(Calendar.YEAR) == date.get(Calendar.YEAR)
							&& calendar.get(Calendar.DAY_OF_YEAR) == date
									.get(Calendar.DAY_OF_YEAR))
						return true;
				}
			}

			return false;
		}

		public boolean isWeekend(Object source, Calendar date)
		{
			return false;
		}

		public String getHollidayName(Object source, Calendar date)
		{
			return null;
		}

		public boolean isSpecialDate(Object source, Calendar date)
		{
			// Compares year, month and day of month with the current date.
			Calendar today = Calendar.getInstance();
			if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& date.get(Calendar.MONTH) == today.get(Calendar.MONTH)
					&& date.get(Calendar.DATE) == today.get(Calendar.DATE))
				return true;
			else
				return false;
		}

		public void addVetoPolicyListener(PolicyListener listener)
		{
		}

		public void removeVetoPolicyListener(PolicyListener listener)
		{
		}
	}
}
