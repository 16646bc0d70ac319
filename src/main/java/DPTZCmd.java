/**
 * 电子PTZ命令方向枚举
 */

enum DPTZCmd {
	/**
	 * 不转动
	 */
	DPTZCmd_No,

	/**
	 * 向上转动
	 */
	DPTZCmd_Up,

	/**
	 * 向下转动
	 */
	DPTZCmd_Down,

	/**
	 * 向左转动
	 */
	DPTZCmd_Left,

	/**
	 * 向右转动
	 */
	DPTZCmd_Right,

	/**
	 * 向左上角转动
	 */
	DPTZCmd_UpLeft,

	/**
	 * 向右上角转动
	 */
	DPTZCmd_UpRight,

	/**
	 * 向左下角转动
	 */
	DPTZCmd_DownLeft,

	/**
	 * 向右下角转动
	 */
	DPTZCmd_DownRight,

	/**
	 * 放大
	 */
	DPTZCmd_ZoomIn,

	/**
	 * 缩小
	 */
	DPTZCmd_ZoomOut
}
