package newsdk.base;

/**
 * Debug log lines through BTLog.
 */
public class LogUnitils {
	public static void printLog(String log) {
		BTLog.d(BTLog.BTTag, log);
	}
}
