/*
 * Wraps one Calendar as a script-visible date object. Scalar properties are read and written
 * through paired getters and setters. Methods that take date strings parse them, work on a
 * temporary Calendar and format the result back. The methods registered in _init are looked up by
 * name and argument count, which the Java overloads here mirror. All methods share the same
 * instance state: calendar, the cached ints, locale and the _sdf/_format pair. Changing the format
 * or locale therefore changes how every later string argument is read. Most parse failures record
 * an error on the MOMLContext and return "", 0 or a fallback instead of throwing.
 */
package org.fenmevex.moml.framework.pub.object;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.CalendarBase;
import org.fenmevex.moml.core.framework.CalendarDayInfo;
import org.fenmevex.moml.core.framework.HolidayTable;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * The date is held in calendar, and its fields are mirrored in int members. Setters update both;
 * parsing and reset refresh the ints through syncFields. All string input and output uses the
 * current _format pattern.
 */
public class MOMLDate extends BaseObject {

  public MOMLDate(MOMLContext ctx) {
    super(ctx);
  }
  
  /**
   * Registered script name, also returned by getDefaultName.
   */
  public static final String OBJ_NAME = "date";
  public static final String CLASS_NAME = MOMLDate.class.getName();
  
  /**
   * addField compares unit strings against these keys. HOUR12, HOUR24 and MILLISEC are not among
   * them, so adding with those units leaves the date unchanged.
   */
  public static final String YEAR = "year";
  public static final String MONTH = "month";
  public static final String DAY = "day";
  public static final String HOUR = "hour";
  public static final String HOUR12 = "hour12";
  public static final String HOUR24 = "hour24";
  
  public static final String MIN = "min";
  public static final String SEC = "sec";
  public static final String MILLISEC = "millisec";

  /**
   * Used for every Calendar, SimpleDateFormat and DateFormatSymbols built here, except the month
   * names in getMonthStr and the pattern parsed in epochOffset.
   */
  private java.util.Locale locale = Locale.ENGLISH;
  /**
   * Initializers run in declaration order. calendar needs locale, the int fields need calendar,
   * and _sdf needs _format and locale, so these must not be reordered.
   */
  private java.util.Calendar calendar = Calendar.getInstance(locale);
  private int _year = calendar.get(Calendar.YEAR);
  /**
   * Calendar.MONTH is 0-based, so the +1 makes the first month 1 here; setMonth subtracts it back.
   */
  private int _month = calendar.get(Calendar.MONTH) + 1;
  private int _day = calendar.get(Calendar.DAY_OF_MONTH);
  /**
   * HOUR is the 12-hour field (0 to 11) and HOUR_OF_DAY the 24-hour field (0 to 23); at 15:00 they
   * read 3 and 15.
   */
  private int _hour12 = calendar.get(Calendar.HOUR);
  private int _hour24 = calendar.get(Calendar.HOUR_OF_DAY);
  private int _min = calendar.get(Calendar.MINUTE);
  private int _sec = calendar.get(Calendar.SECOND);
  private int _millisec = calendar.get(Calendar.MILLISECOND);
  
  /**
   * Starts empty and is overwritten every time amPmOf runs.
   */
  private String _ampm = "";
  private String _format = "yyyy/MM/dd HH:mm:ss";
  /**
   * Built from _format, and setFormat keeps the two in step; setLocale rebuilds _sdf from its own
   * pattern.
   */
  private java.text.SimpleDateFormat _sdf = new SimpleDateFormat(_format, locale);

  /**
   * Static cache shared by all instances. getObjectApiInfo fills it on the first call and returns
   * the same object afterwards.
   */
  public static ObjectApiInfo objApiInfo = null;
  
  public static ObjectApiInfo getObjectApiInfo() {
    if(objApiInfo == null) objApiInfo = _init();
    return objApiInfo;
  }
  
  private static ObjectApiInfo _init() {
    
    // Each arity passed to registerMethod matches a Java overload's parameter count. For example,
    // add with 2 is add(String,int), add with 3 is add(String,String,int), and getYear with 1 is
    // getYear(String). Where a second name is given it differs from the script name, as with ampm
    // and getAmPm/setAmPm.
    ObjectApiInfo info = ObjectApiInfo.createObjectApiInfo(
        OBJ_NAME, "1.1.0", "1.1.0", "", MOMLDate.class.getSuperclass());
    
    info.registerMethod("now"     , null,           0, "1.1.0", "1.1.0", "");
    info.registerProperty("locale" , null,              "1.1.0", "1.1.0", "");
    info.registerMethod("reset" , null,           0, "1.1.0", "1.1.0", "");
               
    info.registerProperty("year"                  , null,     "1.1.0", "1.1.0", "");
    
    info.registerProperty("month"                 , null,     "1.1.0", "1.1.0", "");
    
    info.registerProperty("day"                   , null,     "1.1.0", "1.1.0", "");
    
    info.registerMethod("weekDay"    , "getWeekDay",0, "1.1.0", "1.1.0", "");
    
    info.registerProperty("format"                , null,     "1.1.0", "1.1.0", "");
    
    
    info.registerProperty("hour24"                , null,     "1.1.0", "1.1.0", "");
    info.registerProperty("hour12"                , null,     "1.1.0", "1.1.0", "");
    info.registerProperty("ampm"                  , "amPm",     "1.1.0", "1.1.0", "");
    info.registerProperty("min"                   , null,     "1.1.0", "1.1.0", "");
    info.registerProperty("sec"                   , null,     "1.1.0", "1.1.0", "");
    info.registerProperty("millisec"              , null,     "1.1.0", "1.1.0", "");
    info.registerProperty("date"                  , null,     "1.1.0", "1.1.0", "");
    info.registerMethod("getFormatDate"  , null,      1, "1.1.0", "1.1.0", "");
    info.registerMethod("getYear"        , null,      1, "1.1.0", "1.1.0", "");
    info.registerMethod("getMonth"       , null,      1, "1.1.0", "1.1.0", "");
    info.registerMethod("getDay"         , null,      1, "1.1.0", "1.1.0", "");
    info.registerMethod("getWeekDay"     , null,      1, "1.1.0", "1.1.0", "");
    info.registerMethod("getHour24"      , null,      1, "1.1.0", "1.1.0", "");
    info.registerMethod("getHour12"      , null,      1, "1.1.0", "1.1.0", "");
    info.registerMethod("getAmpm"  , "getAmPm",       1, "1.1.0", "1.1.0", "");
    info.registerMethod("getMin"         , null,      1, "1.1.0", "1.1.0", "");
    info.registerMethod("getSec"         , null,      1, "1.1.0", "1.1.0", "");
    info.registerMethod("getMillisec"    , null,      1, "1.1.0", "1.1.0", "");
    // addDate, diffDate and diffDay are each registered at arity 1 and again at arity 2, so both
    // overloads can be reached.
    info.registerMethod("addDate"        , null,      1, "1.1.0", "1.1.0", "");
    info.registerMethod("diffDate"       , null,      1, "1.1.0", "1.1.0", "");
    info.registerMethod("diffDay"        , null,      1, "1.1.0", "1.1.0", "");
    info.registerMethod("add"            , null,      2, "1.1.0", "1.1.0", "");
    info.registerMethod("addDate"        , null,      2, "1.1.0", "1.1.0", "");
    info.registerMethod("diffDate"       , null,      2, "1.1.0", "1.1.0", "");
    info.registerMethod("diffDay"        , null,      2, "1.1.0", "1.1.0", "");
    info.registerMethod("getFormatDate"  , null,      2, "1.1.0", "1.1.0", "");
    info.registerMethod("add"            , null,      3, "1.1.0", "1.1.0", "");
    info.registerMethod("getFormatDate"  , null,      3, "1.1.0", "1.1.0", "");
    
    return info;
  }
  
  /**
   * 
   * Set Year(YYYY).
   * 
   * @param y
   */
  public void setYear(int y) { 
    this._year = y;
    calendar.set(Calendar.YEAR, this._year);
  }
  
  /**
   *
   * Get Year(YYYY) .
   *
   */
	public int getYear(){
	  return this._year;
	}
  
	/**
   *
   * Set Month (MM)
   *
   * @param m
   */
	public void setMonth(int m){
		this._month = m;
		// Subtracts 1 because Calendar.MONTH is 0-based, so setMonth(3) stores 2. Calendar is
		// lenient by default: 13 rolls into the first month of the next year inside calendar,
		// while _month keeps 13 until syncFields runs.
		calendar.set(Calendar.MONTH, _month -1);
	}

  /**
   *
   * Get month (MM)
   *
   */
  public int  getMonth() {
    return this._month;
  }

  /**
   *
   * Set day (DD)
   *
   * @param d
   */
  public void setDay(int d) { 
    this._day = d;
    calendar.set(Calendar.DAY_OF_MONTH, this._day);
  }
  

  /**
   *
   * Get day (DD)
   *
   */
  public int getDay() {
    return this._day;
  }

  /**
   *
   * Set minute (mm)
   *
   * @param min
   */
  public void setMin(int min) { 
    this._min = min;
    calendar.set(Calendar.MINUTE, this._min);
  }

  /**
   *
   * Get minute (mm)
   *
   */
  public int getMin() {
    return this._min;
  }

  /**
   *
   * Set second (ss)
   *
   * @param s
   */
  public void setSec(int s) {
    this._sec = s;
    calendar.set(Calendar.SECOND, this._sec);
  }

  /**
   *
   * Get second (ss)
   *
   */
  public int getSec() {
    return this._sec;
  }

  /**
   *
   * Set millisecond (msec)
   *
   * @param msec
   */
  public void setMillisec(int msec) { 
    this._millisec = msec;
    calendar.set(Calendar.MILLISECOND, this._millisec);
  }

  /**
   *
   * Get millisecond (msec).
   *
   */
  public int getMillisec() {
    return this._millisec;
  }
  
  public void setHour12(int hour12) {
    this._hour12 = hour12;
    // Calendar combines this 12-hour value with its AM_PM field. _hour24 is not updated here.
    calendar.set(Calendar.HOUR, this._hour12);
  }

  /**
   *
   * Get hour12 (HH)
   *
   */
  public int getHour12() {
    return this._hour12;
  }

  public void setHour24(int hour24) {
    this._hour24 = hour24;
    // Derives the 12-hour value by modulo: 15 gives 3, 12 gives 0 and 0 gives 0, matching
    // Calendar.HOUR's 0 to 11 range.
    this._hour12 = hour24 % 12;
    calendar.set(Calendar.HOUR_OF_DAY, this._hour24);
  }
  
  /**
   *
   * Get hour (HH)
   *
   */
  public int getHour24() {
    return this._hour24;
  }


  /**
   *
   * Get week day (W)
   *
   */
  public int weekDay() {           
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this returns 0 for Sunday through 6 for
    // Saturday.
    return this.calendar.get(Calendar.DAY_OF_WEEK) - 1;
  }
  
  public int week() {
    // Week number within the month. How the first week is counted follows the calendar's locale
    // settings.
    return this.calendar.get(Calendar.WEEK_OF_MONTH);
  }
  
  /**
   *
   * Set the date from a string in the current format.
   *
   * @param s
   */
  public void setDate(String s) {
    // Parses with the current format. On failure an error is recorded, and both calendar and
    // the cached fields keep their old values.
    try {
      calendar.setTime((_sdf).parse(s));
      syncFields();
    } catch (ParseException e1) {
      e1.printStackTrace();
      getMomlContext().setError("date.parse", "date prase Exception", e1.getMessage() + ": date.setDate('" + s + "')");
    }
  }
  
  /**
   * Matches on the exact Locale.toString() form, such as "en_US" or "en". Returns null when
   * nothing matches, and a null language throws NullPointerException.
   */
  private static Locale findLocale(String language) { 
    Locale[] locales = Locale.getAvailableLocales(); 
    for(Locale locale : locales) {
      if(language.equals(locale.toString())) {
        return locale; 
      }
    }
    return null; 
  }
  
  /**
   *
   * Set the Locale.
   *
   * @param l
   */
  public void setLocale(String l) { 
    Locale locale = null;
    locale = findLocale(l);
    if (locale != null) {
      // Keeps the current pattern but rebuilds the formatter, so month names, weekday names and
      // am/pm markers follow the new locale.
      _sdf = new SimpleDateFormat(_sdf.toPattern(), locale);
      // The new Calendar starts at the current time, so the date held in the old calendar is not
      // carried over.
      calendar = Calendar.getInstance(locale);
      syncFields();
      this.locale = locale;
    }
  }
  
  /**
   *
   * Get locale.
   *
   */
  public String getLocale() {
    return locale.toString();
  }
  
  /**
   *
   * Get date as a string in the current format
   *
   */
  public String getDate() {
    return _sdf.format(calendar.getTime());
  }
  
  public void setFormat(String f) {
    try {
      // applyPattern throws IllegalArgumentException on a bad pattern before _format is assigned,
      // so _format and _sdf keep the old pattern together. The held calendar is not touched; only
      // the reading and writing of strings changes.
      _sdf.applyPattern(f);
      _format = f;
    } catch(Exception e2) {
      e2.printStackTrace();
      getMomlContext().setError("date.parse", "invalid format", e2.getMessage() + " : " + f);
    }
  }
  
  /**
   *
   * Get format
   *
   */
  public String getFormat() {
    return _format;
  }
  
  /**
   *
   * Set am/pm
   *
   * @param s
   */
  public void setAmPm(String s) {
    // The stored value is replaced the next time getAmPm runs, because amPmOf writes _ampm.
    _ampm = s;
  }
  
  private String amPmOf(Calendar calendar) {
    DateFormatSymbols dfs = new DateFormatSymbols(locale);
    String[] amPmStrings = dfs.getAmPmStrings();
    
    // AM_PM is 0 or 1 and indexes the locale's two markers. Lowercasing with Locale.US gives "am"
    // or "pm" under English whatever the default locale is.
    _ampm = amPmStrings[calendar.get(Calendar.AM_PM)].toLowerCase(Locale.US);
    
    return _ampm;
  }
  
  public String getAmPm() {
    return amPmOf(calendar);
  }
  
  public String getAmPm(String s) {
    Calendar c = Calendar.getInstance(locale);
    
    try {
      // On parse failure only the trace is printed and no error is recorded. c keeps the current
      // time, so the result is the half of the day right now.
      c.setTime(_sdf.parse(s));
    } catch (ParseException e1) {
      e1.printStackTrace();
    }
    
    return amPmOf(c);
  }
  
  public String now() {
    // Formats the present moment with the current pattern and leaves calendar and the cached ints
    // unchanged.
    String nowDate = _sdf.format(new Date());
    return nowDate;
  }
  
  public String reset() {
    // clear() discards pending field values before setTime loads the present moment; syncFields
    // then copies it into the ints.
    calendar.clear();
    calendar.setTime(new Date());
    syncFields();
    return getDate();
  }
  
  public String getWeekDay(String dateTime) {
    Calendar tmpC = Calendar.getInstance(locale);
    Date date = null;
    try {
      date = (_sdf).parse(dateTime);
    } catch (ParseException e1) {
      e1.printStackTrace();
      getMomlContext().setError("date.parse", "date prase Exception", e1.getMessage() + ": date.getWeekDay('" + dateTime + "')");
      return "";
    }
    tmpC.setTime(date);
    DateFormatSymbols dfs = new DateFormatSymbols(locale);
    // getWeekdays() is indexed directly by the DAY_OF_WEEK constants 1 to 7, so no offset is
    // needed, unlike in weekDay(). Names follow locale, for example "Monday" under English.
    String dayOfWeek = dfs.getWeekdays()[tmpC.get(Calendar.DAY_OF_WEEK)];
    
    return dayOfWeek;
  }
  
  public String getWeekDay() {
    // Round-trips calendar through the current pattern, so the weekday comes only from the fields
    // that pattern keeps.
    return getWeekDay(getDate());
  }
  
  public String getMonthStr(String dateTime) {
    Calendar tmpC = Calendar.getInstance(locale);
    Date date = null;
    try {
      date = (_sdf).parse(dateTime);
    } catch (ParseException e1) {
      e1.printStackTrace();
      getMomlContext().setError("date.parse", "date prase Exception", e1.getMessage() + ": date.getMonthStr('" + dateTime + "')");
      return "";
    }
    tmpC.setTime(date);
    // Month names are always English, whatever locale is. MONTH is 0-based, matching the array.
    DateFormatSymbols dfs = new DateFormatSymbols(Locale.ENGLISH);
    String month = dfs.getMonths()[tmpC.get(Calendar.MONTH)];
    
    return month;
  }
  
  public int diffDay(String d, String n) {
    Date beginDate;
    Date difDate;
    long n1 = 0;
    long n2 = 0;   
    int diffDay = 0;
    
    try {
      beginDate = _sdf.parse(d);  
      difDate = _sdf.parse(n);
     
      n1 = beginDate.getTime();            
      n2 = difDate.getTime();    
     
      // Drops the time of day. Dividing by 86,400,000 ms counts whole days since the epoch, so day
      // boundaries fall at UTC midnight. For example, 90,000,000 ms gives (90,000,000 − 3,600,000)
      // / 86,400,000 = 1.
      n1 = (n1-(n1 % 86400000))/86400000;            
      n2 = (n2-(n2 % 86400000))/86400000;           
     
      // Positive when n is later than d.
      diffDay = (int)(n2-n1);
    } catch (ParseException e1) {
      e1.printStackTrace();
    }  
   
    // Also returns 0 when either string fails to parse, with no error recorded.
    return diffDay;
  }
  
  public int diffDay(String n) {
    // Uses the held calendar, formatted with the current pattern, as the start date.
    return diffDay(_sdf.format(calendar.getTime()), n);
  }
  
  /**
   * Not named add, so that the script method add(3) cannot resolve to it. This mutates c and then formats it. Only year, month, day, hour, min and sec are recognized;
   * any other unit leaves c unchanged. "hour" adds to the 24-hour field.
   */
  public String addField(Calendar c, String i, int n) {
    
    if (i.equals(YEAR)) {
      c.add(Calendar.YEAR, n);
    } else if (i.equals(MONTH)) {
      c.add(Calendar.MONTH, n);
    } else if(i.equals(DAY)) {
      // DATE is the day-of-month field. Calendar.add carries overflow into larger fields, so
      // adding 1 to a month's last day moves to the next month.
      c.add(Calendar.DATE, n);
    } else if(i.equals(HOUR)) {
      c.add(Calendar.HOUR_OF_DAY, n);
    } else if(i.equals(MIN)) {
      c.add(Calendar.MINUTE, n);
    } else if(i.equals(SEC)) {
      c.add(Calendar.SECOND, n);
    }
    
    return _sdf.format(c.getTime());
  }
  
  public String add(String d, String i, int n) {
    Calendar c = Calendar.getInstance(locale);
    try {
      // On parse failure the error is recorded but c keeps the current time, so the returned
      // string is the present moment shifted by n.
      c.setTime(_sdf.parse(d));
    } catch (ParseException e1) {
      e1.printStackTrace();
      getMomlContext().setError("date.parse", "date prase Exception", "date.add date:" + d + ", format:" + _format + ", type:" + i + ", addNum:" + n);
    }
    return addField(c, i, n);
  }
  
  public String add(String i, int n) {
    Calendar c = Calendar.getInstance(locale);
    // This works on a copy, so calendar is not moved.
    c.setTime(calendar.getTime());
    return addField(c, i, n);
  }
  
  /**
   *
   * Get format date
   *
   * @param d source format
   * @param n target format
   * @param f date string
   */
  @Deprecated
  public String getFormatDate(String d, String n, String f) {
    
    // An empty date string returns "" before the deprecation notice. A parse failure returns null,
    // not "".
    if(!MOMLMisc.isNotEmpty(f))return "";
    // The notice is recorded through setError on every call that passes the empty check.
    getMomlContext().setError("deprecated", null, "\"date.getFormatDate(3)\" is deprecated, use \"getFormatDate(2)\".");
    
    SimpleDateFormat fromFormat = new SimpleDateFormat(d, locale);
    java.util.Date date = new Date();
    String formatFromDate = null;
    
    try {
      date = fromFormat.parse(f);
      
      SimpleDateFormat toFormat = new SimpleDateFormat(n, locale);
      formatFromDate = toFormat.format(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    
    return formatFromDate;
  }
    
  public String getFormatDate(String d, String n) {
    // d must be in the current format, and an empty d returns "" without an error. A fresh
    // formatter is built from _format and locale instead of reusing _sdf.
    if(!MOMLMisc.isNotEmpty(d))return "";
    try {
      SimpleDateFormat fromFormat = new SimpleDateFormat(_format, locale);
      java.util.Date date = fromFormat.parse(d);
      
      SimpleDateFormat toFormat = new SimpleDateFormat(n, locale);
      return toFormat.format(date);
    } catch (Exception e) {
      e.printStackTrace();
      // Catches both a ParseException from d and an IllegalArgumentException from a bad target
      // pattern n; both cases return "".
      getMomlContext().setError("date.parse", "date prase Exception", e.getMessage() + ": date.getFormatDate('" + d + "', '" + n + "')");
    }
    return "";
  }
  
  public String getFormatDate(String d) {
    try {
      // Here d is a pattern, not a date string. The held calendar is formatted with it, and a bad
      // pattern records an error and returns "".
      SimpleDateFormat sdf = new SimpleDateFormat(d, locale);
      return sdf.format(calendar.getTime());
    } catch (Exception e) {
      e.printStackTrace();
      getMomlContext().setError("date.parse", "date prase Exception", e.getMessage() + ": date.getFormatDate('" + d + "')");
    }
    return "";
  }
  
  private int extractField(String dateTime, int field, String functionName) {
    // Builds its own formatter from _format and reads the field from a fresh Calendar in locale,
    // so calendar is untouched. Returns 0 on failure.
    SimpleDateFormat fromFormat = new SimpleDateFormat(_format, locale);
    try {
      java.util.Date date = fromFormat.parse(dateTime);
      Calendar c = Calendar.getInstance(locale);
      c.setTime(date);
      return c.get(field);
    } catch (Exception e) {
      e.printStackTrace();
      getMomlContext().setError("date.parse", "date prase Exception", e.getMessage() + ": date." + functionName + "('" + dateTime + "')");
    }
    return 0;
  }
  
  public int getYear(String d) {
    return extractField(d, Calendar.YEAR, "getYear");
  }
  
  
  public int getMonth(String d) {
    // On parse failure extractField gives 0, so this returns 1.
    return extractField(d, Calendar.MONTH, "getMonth") + 1; // 0 기반 → 1 기반으로 통일
  }
  
  public int getDay(String d) {
    return extractField(d, Calendar.DAY_OF_MONTH, "getDay");
  }
  
  public int getHour12(String d) {
    // Uses the 12-hour field, so both 00:30 and 12:30 give 0.
    return extractField(d, Calendar.HOUR, "getHour12");
  }
  
  public int getHour24(String d) {
    return extractField(d, Calendar.HOUR_OF_DAY, "getHour24");
  }
  
  public int getMin(String d) {
    return extractField(d, Calendar.MINUTE, "getMin");
  }
  
  public int getSec(String d) {
    return extractField(d, Calendar.SECOND, "getSec");
  }
  
  public int getMillisec(String d) {
    return extractField(d, Calendar.MILLISECOND, "getMillisec");
  }
  
  private static long epochMillis = -1;
  
  // Time of 0001/01/01, the zero point for addDate and diffDate.
  private static long epochOffset() {
    // The value -1 marks "not yet computed". The first call parses and caches the result in a
    // static field shared by all instances.
    if(epochMillis != -1)return epochMillis;
    try {
      // Parsed with the default time zone and default locale, not locale. On failure a fixed
      // constant is stored instead.
      epochMillis = new SimpleDateFormat("yyyy/MM/dd").parse("0001/01/01").getTime();
    } catch (ParseException e) {
      epochMillis = -62135802000000L;
    }
    return epochMillis;
  }
  
  public String addDate(String d, String n) {

    Date date1;
    Date date2;
    try {
      date1 = _sdf.parse(d);
      date2 = _sdf.parse(n);
    } catch (ParseException e) {
      e.printStackTrace();
      getMomlContext().setError("date.parse", "date prase Exception", e.getMessage() + "date.addDate('" + d + "', '" + n + "')");
      return "";
    }
    
    long millis1 = date1.getTime();
    long millis2 = date2.getTime();
    
    // Treats n as a span counted from 0001/01/01, so result = d + (n − epochOffset). For example,
    // with n = "0001/01/02 00:00:00" under the default pattern, d moves forward one day.
    Date date = new Date(millis1 + millis2 - epochOffset());
    return _sdf.format(date);
  }
  
  public String addDate(String d) {
    
    String d1 = _sdf.format(calendar.getTime());
    // Adds the span d to the held calendar's date.
    return addDate(d1, d);
  }
  
  public String diffDate(String d, String n) {

    Date date1;
    Date date2;
    try {
      date1 = _sdf.parse(d);
      date2 = _sdf.parse(n);
    } catch (ParseException e) {
      e.printStackTrace();
      getMomlContext().setError("date.parse", "date prase Exception", e.getMessage() + "date.diffDate('" + d + "', '" + n + "')");
      return ""; 
    }
    
    long millis1 = date1.getTime();
    long millis2 = date2.getTime();
    
    // Rejects a d later than n, so the span is never negative.
    if(millis1 > millis2) {
      getMomlContext().setError("date.invalidValue", "invalid date value", d + " is larger than " + n);
      return "";
    }
    
    // Inverse of addDate: the span n − d is expressed as a date counted from 0001/01/01. Two
    // strings one day apart give "0001/01/02 00:00:00" under the default pattern, and equal
    // strings give 0001/01/01.
    Date date = new Date(millis2 - millis1 + epochOffset());
    return _sdf.format(date);
  }
  
  public String diffDate(String d) {
    
    String d1 = _sdf.format(calendar.getTime());
    // The held calendar is the earlier date, so n must not precede it.
    return diffDate(d1, d);
  }
  
  public int isHoliday(String d) {
    Calendar c = Calendar.getInstance(locale);
    CalendarBase cb = new CalendarBase();
    Date date = null;
    try {
      date = _sdf.parse(d);
    } catch (ParseException e) {
      e.printStackTrace();
      getMomlContext().setError("date.parse", "date prase Exception", e.getMessage() + ": date.isHoliday('" + d + "')");
      return 0;
    }
    c.setTimeInMillis(date.getTime());
    // CalendarBase receives a 1-based month; only its fields 5 and 6 are read below.
    cb.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    
    // Sundays are holidays
    if (c.get(Calendar.DAY_OF_WEEK) - 1 == 0) {
      // DAY_OF_WEEK − 1 is 0 only for Sunday, as in weekDay().
      return 1;
    }
    
    // type 1 entries match the calendar month/day, type 2 entries match fields 5 and 6 of the converted date
    CalendarDayInfo[] holidays = HolidayTable.holidays;
    // Checks only the first 16 entries of HolidayTable.holidays. Entries whose type is neither 1
    // nor 2 never match.
    for (int i = 0; i < 0x10; i++) {
      if (holidays[i].getType() == 1) {
        if (
            c.get(Calendar.MONTH) + 1 == holidays[i].getMonth() &&
            c.get(Calendar.DATE) == holidays[i].getDay()) {
          return 1;
        }
      }
      else if (holidays[i].getType() == 2) { 
        if (
            cb.get(5) == holidays[i].getMonth() &&
            cb.get(6) == holidays[i].getDay()) {
          return 1;
        }
      }
    }
    // 0 also comes from a parse failure, in which case an error is recorded.
    return 0;
  }
  
  /**
   * Reading through get() makes calendar recompute, so lenient out-of-range values written by the
   * setters come back normalized. For example, month 13 becomes 1 and the year goes up by one.
   */
  private void syncFields() {
    _year = calendar.get(Calendar.YEAR);
    _month = calendar.get(Calendar.MONTH) + 1;
    _day = calendar.get(Calendar.DAY_OF_MONTH);
    _hour12 = calendar.get(Calendar.HOUR);
    _hour24 = calendar.get(Calendar.HOUR_OF_DAY);
    _min = calendar.get(Calendar.MINUTE);
    _sec = calendar.get(Calendar.SECOND);
    _millisec = calendar.get(Calendar.MILLISECOND);
  }
  
  /**
   * Returns 1 when the name is handled and 0 for any other name.
   */
  public int setPropertyString(String n, String v) {
    if(n.equals("format")) {
      setFormat(v);
    } else if(n.equals("ampm")) {
      setAmPm(v);
    } else {
      return 0;
    }
    return 1;
  }
  
  public int setPropertyDouble(String n, double v) {
    if(n.equals("year")) {
      // The (int) cast truncates toward zero: 3.9 gives 3 and −1.5 gives −1.
      setYear((int)v);
    } else if(n.equals("month")) {
      setMonth((int)v);
    } else if(n.equals("day")) {
      setDay((int)v);
    } else if(n.equals("hour12")) {
      setHour12((int)v);
    } else if(n.equals("hour24")) {
      setHour24((int)v);
    } else if(n.equals("min")) {
      setMin((int)v);
    } else if(n.equals("sec")) {
      setSec((int)v);
    } else if(n.equals("millisec")) {
      setMillisec((int)v);
    } else {
      return 0;
    }
    return 1;
  }
  
  @Override
  public String getDefaultName() {
    return OBJ_NAME;
  };
}
