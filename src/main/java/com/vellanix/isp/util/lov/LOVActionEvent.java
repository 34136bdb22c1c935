/*
 * Event object carrying an integer action code, which is 0 when the one-argument constructor is
 * used; the three constants supply the codes 1 to 3.
 */
package com.vellanix.isp.util.lov;

import java.util.EventObject;

public class LOVActionEvent extends EventObject
{
  private int   actionCode;
  public static int ACTION_FOCUS_GAINED= 1;
  public static int ACTION_FOCUS_LOST   = 2;
  public static int ACTION_STATE_CHANGE   = 3;

  public LOVActionEvent(Object source) {
    super(source);
  }

  public LOVActionEvent(Object source, int actionCode) {
    super(source);
    this.actionCode = actionCode;
  }

  public int getActionCode() {
    return actionCode;
  }

  public void setActionCode(int value) {
    actionCode = value;
  }
}
