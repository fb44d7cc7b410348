/*
 * Turns one log level into three flags, each true only when GD_LOG_LEVEL reaches that flag's
 * threshold.
 */
package com.ralrebex.szxb.util;

public class Config {

  private static final int GD_LOG_LEVEL_NONE = 0;
  private static final int GD_LOG_LEVEL_ERROR = 1;
  private static final int GD_LOG_LEVEL_WARNING = 2;
  private static final int GD_LOG_LEVEL_INFO = 3;
  /**
   * At 0 every flag is false; setting this to 2, for example, turns on the error and warning flags
   * but not info.
   */
  private static final int GD_LOG_LEVEL = 0;
  public static final boolean GD_ERROR_LOGS_ENABLED = (GD_LOG_LEVEL >= GD_LOG_LEVEL_ERROR) ? true : false;
  public static final boolean GD_WARNING_LOGS_ENABLED = (GD_LOG_LEVEL >= GD_LOG_LEVEL_WARNING) ? true : false;
  public static final boolean GD_INFO_LOGS_ENABLED = (GD_LOG_LEVEL >= GD_LOG_LEVEL_INFO) ? true : false;

  private Config() {
	// no instances allowed for this "struct"
  }
}
