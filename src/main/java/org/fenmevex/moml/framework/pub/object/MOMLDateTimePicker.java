/*
 * Exposes script methods that set the date or time shown by a date-time picker widget. Each call
 * resolves the target UI element from the call context and id, casts it to MOMLUIDateTimePicker
 * and pushes the values into it one field at a time.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.UIFrameManager;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIDateTimePicker;

public class MOMLDateTimePicker extends BaseObject {

  public MOMLDateTimePicker(MOMLContext ctx) {
    super(ctx);
  }

  public static final String OBJ_NAME = "datetimePicker";
  public static final String CLASS_NAME = MOMLDateTimePicker.class.getName();

  public static ObjectApiInfo objApiInfo = null;

  @Override
  public String getDefaultName() {
    return OBJ_NAME;
  }

  public static ObjectApiInfo getObjectApiInfo() {
    if(objApiInfo == null) objApiInfo = _init();
    return objApiInfo;
  }

  private static ObjectApiInfo _init() {

    ObjectApiInfo info = ObjectApiInfo.createObjectApiInfo(
            OBJ_NAME, "1.1.0.dev", "1.1.0", "", MOMLDateTimePicker.class.getSuperclass());

    // The arity 4 matches the parameters that follow CallContext in setDate and setTime.
    info.registerMethod("setDate",        null, true,   4, "1.1.0.dev", "1.1.0", "");
    info.registerMethod("setTime",        null, true,   4, "1.1.0.dev", "1.1.0", "");

    return info;
  }

  public void setDate(CallContext callCtx, String targetId, int year, int month, int day) {
    getMomlContext().getUIManager();
    // A target that is not a MOMLUIDateTimePicker throws ClassCastException here. The getUIManager
    // result on the line above is discarded.
    MOMLUIDateTimePicker picker = (MOMLUIDateTimePicker) (UIFrameManager.resolveCallTarget(callCtx, targetId, false));
    picker.setYear(year);
    picker.setMonth(month);
    picker.setDay(day);
  }

  public void setTime(CallContext callCtx, String targetId, String ampm, int hour, int minute) {
    getMomlContext().getUIManager();
    MOMLUIDateTimePicker picker = (MOMLUIDateTimePicker) (UIFrameManager.resolveCallTarget(callCtx, targetId, false));
    // The ampm string is passed as given; hour and minute are set after it, in this order.
    picker.setAmPm(ampm);
    picker.setHour(hour);
    picker.setMinute(minute);
  }
}
