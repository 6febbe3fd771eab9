/*
 * Gathers the helpers that the MOML modules share, plus a back-key stack kept per context. An
 * instance records popups, navigation selections and web pages in backStack through pushEntry and
 * its aliases. handleBackKey walks that stack from the top, then falls back to dispatchBackKey
 * over the view tree. The static helpers do not touch that state: they turn display units and
 * percentages into pixels through the screen DPI, build shaped, stroked, gradient and image
 * drawables from option strings, read contact rows into JSON and write them as XML, build SQL text
 * from clause objects, and do small calendar, color, path and expansion-file work.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUINavigationWindow;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.xmlpull.v1.XmlSerializer;

/**
 * MOML 프레임워크를 구성하는 모듈들 사이에 공통으로 쓰이는
 * 유틸리티 메소드들과 백키 처리용 스택으로 구성됨.
 */
public final class MomlHelper {

	/**
	 * Supplies the lock count, the UI manager used to look up windows by id, and the root view
	 * that handleBackKey searches.
	 */
	private MOMLContext context;

    /**
     * Holds BackStackEntry objects with the top at the end; pushEntry appends and handleBackKey
     * reads and pops from the end.
     */
    private ArrayList backStack = new ArrayList();

    public MomlHelper(MOMLContext context){
    	this.context = context;
    }

    public final void pushEntry(String tag, Object payload) {
        // Before appending, the first earlier entry with the same tag and an equal payload is
        // removed, so pushing an existing pair again moves it to the top instead of adding a copy.
        for(int i=0;i<backStack.size();i++){
            BackStackEntry entry = (BackStackEntry)backStack.get(i);
            // Tags are compared with ==, so a match needs the same String instance, such as the
            // same literal at every call site; payloads are compared with equals, and a stored
            // entry with a null payload would throw a NullPointerException here.
            if(entry.tag == tag && entry.payload.equals(payload)){
                backStack.remove(i);
                break;
            }
        }

        // The new entry becomes the top, the first one handleBackKey examines.
        backStack.add(new BackStackEntry(tag, payload));
    }

    public final void removeEntry(String tag, Object payload) {
        // Scans the stack for entries with the same tag instance and an equal payload and removes
        // each match it reaches; the rest keep their relative order.
        for(int i=0;i<backStack.size();i++){
            BackStackEntry entry = (BackStackEntry)backStack.get(i);
            if(entry.tag == tag && entry.payload.equals(payload)){
                backStack.remove(i);
            }
        }
    }

    // The same two operations under the names their callers use (POPUP, WEBVIEW_PAGE).
    public final void addAction(String tag, Object payload) {
        pushEntry(tag, payload);
    }

    public final void addHistory(String tag, Object payload) {
        pushEntry(tag, payload);
    }

    public final void record(String tag, Object payload) {
        // A third alias of pushEntry; addAction, addHistory and record all behave the same.
        pushEntry(tag, payload);
    }

    public final void removeHistory(String tag, Object payload) {
        // Alias of removeEntry.
        removeEntry(tag, payload);
    }

    /**
     * 백키가 눌러진 경우를 처리하는 메소드
     */
    public final boolean handleBackKey() {
        // While the application holds any lock, the key is reported as handled and no entry is
        // examined or popped.
        if(context.getApplicationInfo().getLockCount()>0){
            return true;
        }

        // Navigation windows already asked during the stack walk are collected here so that
        // dispatchBackKey does not ask them a second time.
        ArrayList hideList = new ArrayList();
        BackStackEntry entry;

        // Walks from the top of the stack down. An entry is popped only after it declines, so an
        // entry whose handler consumes the key stays on the stack and is asked first on the next
        // press.
        while(backStack.size()>0){
            entry = (BackStackEntry)backStack.get(backStack.size() - 1);

            try{
	            // A NAVIGATION_SELECT payload is a window id string; the element found for it is
	            // asked only when it is a MOMLUINavigationWindow and currently visible.
	            if(entry.tag.equals("NAVIGATION_SELECT")){
	            	if (entry.payload instanceof String) {
	            		String windowId = (String) entry.payload;
	            		MOMLUIFrameLayout layout = context.getUIManager().findElementById(windowId);
	            		MOMLUINavigationWindow window = null;
	            		if (layout instanceof MOMLUINavigationWindow)
	            			window = (MOMLUINavigationWindow) layout;
	            		if(window!=null && window.getVisibility()==View.VISIBLE) {
	            			// A truthy onBackKey result consumes the key; otherwise the window is
	            			// remembered in hideList and the walk goes on.
	            			if (MOMLMisc.isTruthy(window.fireEvent("onBackKey")))
	            				return true;
	            			hideList.add(window);
	            		}
					}
	            }
	            else if(entry.tag.equals("POPUP")){
	            	// POPUP payloads are cast directly, so a payload of another type throws, the
	            	// catch below swallows it, and the entry is popped. The popup is asked only
	            	// while it still has a parent container.
	            	MOMLUIElement window = (MOMLUIElement)entry.payload;
	            	if (window.getParentContainer()!=null && MOMLMisc.isTruthy(window.fireEvent("onBackKey")))
	                	return true;
	            }
	            else if (entry.tag.equals("WEBVIEW_PAGE") && entry.payload instanceof MOMLUIElement) {
					MOMLUIElement view = (MOMLUIElement) entry.payload;
					// The web view class is looked up by name at run time and tested with
					// isInstance; if the lookup throws, the catch swallows it like any other
					// failure of an entry.
					String className = "org.fenmevex.moml.framework.pub.ui." + "MOMLUIWebView";
					if (MOMLMisc.isViewVisible(view) && Class.forName(className).isInstance(entry.payload)) {
						if (MOMLMisc.isTruthy(view.fireEvent("onBackKey")))
							return true;
					}
				}
            } catch (Exception e) {
            }

            // Reached when the top entry did not consume the key, including when it threw, so such
            // entries are discarded one by one until the stack is empty.
            backStack.remove(backStack.size()-1);
        }

        // With the stack exhausted, the view tree under the root container gets a chance; false
        // tells the caller that nothing here handled the key.
        if (dispatchBackKey(context.getMomlView().getRootContainer(), hideList))
            return true;

        return false;
    }

    /**
     * 화면의 절반 이상을 차지하는 보이는 네비게이션 윈도가 먼저
     * 백키 이벤트를 처리하도록 한다.
     */
    private boolean dispatchBackKey(MOMLUIFrameLayout frame, ArrayList hideList) {
        // An invisible frame hides its whole subtree, so none of its descendants are asked.
        if (frame.getVisibility()!=View.VISIBLE)
            return false;

        int count = frame.childViews.size();
        // Children are searched before the frame itself, so the deepest qualifying window answers
        // first and a parent is asked only if every descendant declined.
        for (int i = 0; i < count; i++) {
            if (dispatchBackKey(frame.childViews.get(i), hideList))
                return true;
        }

        if (frame instanceof MOMLUINavigationWindow) {
            MOMLView momlView = frame.getMomlContext().getMomlView();
        	// Only windows covering more than half of the MOML view are asked. The shift applies
        	// to the product, so the test is 2·w·h > viewW·viewH. For a 1080×1920 view, a
        	// 1080×1000 window gives 2,160,000 > 2,073,600 and is asked, while a 1080×900 window
        	// gives 1,944,000 and is not. Windows already asked from the stack are skipped.
        	if (frame.getWidth()*frame.getHeight()<<1 > momlView.getWidth()*momlView.getHeight() && hideList.indexOf(frame)<0) {
        		MOMLUINavigationWindow w=(MOMLUINavigationWindow)frame;
            	if (MOMLMisc.isTruthy(w.fireEvent("onBackKey")))
            		return true;
        	}
        }

        return false;
    }

    /**
     * 화면의 DPI(Dot Per Inch) 값을 구한다.
     */
    private static float getScreenDpi(MOMLContext context, int unit) {
        // The MOML view's Android context is cast to Activity to reach the window manager, so this
        // works only when the view lives in an Activity.
        Display d = ((Activity) context.getMomlView().getContext()).getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        d.getMetrics(outMetrics);

        String model = Build.MODEL;
        // Device info keyed by Build.MODEL decides whether a configured physical screen size
        // overrides the DPI the system reports.
        String deviceType = context.getDeviceInfo().getDpiType(model);

        // Unit 6 asks for the smaller axis and is left alone. For other units the parity picks the
        // axis (even x, odd y), and on a display rotated by 90 or 270 degrees the increment flips
        // the parity so the panel's own axis is used; e.g. unit 0 on a landscape display becomes 1
        // and reads ydpi.
        if (unit != 6 && d.getOrientation() != Surface.ROTATION_180 && d.getOrientation() != Surface.ROTATION_0) {
            unit++; // 실제 스크린 크기를 사용해야함. rotation값이 반대로 됨.
        }

        // For devices flagged "real", a configured size string takes precedence over the reported
        // metrics; if no size is configured, the code falls through to the reported values.
        if ("real".equals(deviceType)) {
            String deviceSize = context.getDeviceInfo().getScreenSize(model);
            if (deviceSize != null) {
                return getRealDpi(outMetrics, deviceSize, unit);
            }
        }

        float dpi;

        // From API 16 on, the reported xdpi and ydpi are used directly.
        if(Build.VERSION.SDK_INT > 15){
	        if(unit==6){
	        	return Math.min(outMetrics.xdpi, outMetrics.ydpi);
	        }
	        else if(unit%2==0){
	            dpi = outMetrics.xdpi;
	        }
	        else {
	        	dpi = outMetrics.ydpi;
	        }
        }
        else {
            // 높이 480dp를 기준으로 실제 화면 높이에 맞춘 DPI 값
	        dpi = outMetrics.densityDpi * (480 * outMetrics.density / outMetrics.heightPixels);
	    }

        // On older releases the branch above ignores the unit: e.g. densityDpi 240, density 1.5
        // and heightPixels 800 give 240 × (480 × 1.5 / 800) = 216.
        return dpi;
    }

    private static float getRealDpi(DisplayMetrics outMetrics, String screenSize, int unit) {
        // The size string is read as "width,height"; multiplying by 0.03937 converts millimetres
        // to inches, so DPI is pixels divided by inches. E.g. 1080 pixels across 68 gives 1080 /
        // 2.677 ≈ 403. A string without a comma or with a non-number throws.
        screenSize = screenSize.trim();
        String[] size = screenSize.split(",");
        float x = outMetrics.widthPixels / (Float.parseFloat(size[0]) * 0.03937f);
        float y = outMetrics.heightPixels / (Float.parseFloat(size[1]) * 0.03937f);

        // Picks the axis the same way getScreenDpi does: 6 takes the smaller DPI, even takes x,
        // odd takes y.
        if(unit==6)
            return Math.min(x, y);
        else if(unit%2==0)
            return x;
        else
            return y;
    }

    private static float getScaledDpi(MOMLContext c, int unit) {
        // Returns getScreenDpi unchanged; the cm, mm, in and pt conversions all go through this
        // method.
        float screenDpi = getScreenDpi(c, unit);
        return screenDpi;
    }

    /**
     * 스크린에 전달할 애니메이션 타입값을 작성한다.
     */
    public static int getAnimationType(String key, String value) {
        // Maps a key/value pair to an integer animation code; an unknown key or value leaves 0,
        // and for scale and rotate the value is ignored. E.g. ("fly", "ins") gives 14 and ("show",
        // "slide") gives 0. A null key or value throws.
        int aniType = 0;
        if (key.equals("show")) {
            if (value.equals("fade")) {
                aniType = 2;
            }
        } else if (key.equals("hide")) {
            if (value.equals("fade")) {
                aniType = 1;
            }
        } else if (key.equals("fly")) {
            if (value.equals("in")) {
                aniType = 12;
            } else if (value.equals("out")) {
                aniType = 11;
            } else if (value.equals("ins")) {
                aniType = 14;
            } else if (value.equals("outs")) {
                aniType = 13;
            }
        } else if (key.equals("move")) {
            if (value.equals("to")) {
                aniType = 15;
            } else if (value.equals("from")) {
                aniType = 16;
            }
        } else if (key.equals("poly")) {
            if (value.equals("in")) {
                aniType = 32;
            } else if (value.equals("out")) {
                aniType = 31;
            } else if (value.equals("ins")) {
                aniType = 34;
            } else if (value.equals("outs")) {
                aniType = 33;
            }
        } else if (key.equals("scale")) {
            aniType = 22;
        } else if (key.equals("rotate")) {
            aniType = 23;
        }
        return aniType;
    }

    /**
     * Contact Phone Data
     * @param context Context
     * @param contactId Contact Id (PK)
     * @return JSONArray Phone Model | null
     */
    public static JSONArray getPhones(Context context, String contactId) {
        // Selects rows of the generic Data table for this contact whose mimetype is the phone
        // kind; both values are bound as selection arguments.
        Cursor phonesCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                "contact_id = ? AND mimetype = ?",
                new String[] {contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                null
        );

        // A null cursor yields null; a contact with no phone rows yields an empty array.
        if ( phonesCursor == null )
            return null;

        JSONArray
            array = new JSONArray();

        JSONObject
            object;

        try {
            while (phonesCursor.moveToNext() ) {

                int type = phonesCursor.getInt(phonesCursor.
                                getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String typeName =   phonesCursor.getString(phonesCursor.
                                    getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)) ;
                String number   =   phonesCursor.getString(
                                    phonesCursor.getColumnIndex(
                                            ContactsContract.CommonDataKinds.Phone.NUMBER));

                // getTypeLabel gives the stored label for the custom type and a localized name for
                // built-in types; it is used only when the row has no label of its own.
                String label = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                        type, typeName);

                // Each row becomes {type, typeName, number}, and keys whose values are empty are
                // left out; writePhoneList reads these same key names back.
                try {
                    object = new JSONObject();
                    object.put("type",      type);
                    if ( !TextUtils.isEmpty(typeName) )
                    {
                        object.put("typeName",  typeName);
                    }
                    else if ( !TextUtils.isEmpty(label)  )
                    {
                        object.put("typeName",  label);
                    }

                    if ( !TextUtils.isEmpty(number)  )
                    {
                        object.put("number", number);
                    }
                    array.put(object);
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    // Any failure while building a row discards the whole result: array becomes
                    // null and the loop stops.
                    array = null; break;
                } catch ( Exception e ) {
                    e.printStackTrace();
                    array = null; break;
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            array = null;
        }
        // The cursor is closed after both normal and failed runs, before the possibly null array
        // is returned.
        phonesCursor.close();

        return array ;
    }

    /**
     * Contact Profile Data
     * @param context Context
     * @param contactId Contact Id (PK)
     * @return Base64 encoded photo data
     */
    public static String getPhotoBase64(Context context, String contactId) {

    	String
				result = new String();

		// The result starts as an empty string, which is returned when the query fails, finds no
		// row or the photo blob is null; only a failed encoding returns null.
		result = "";

    	String[] PHOTO_PROJECTION =
                {
                        ContactsContract.CommonDataKinds.Photo.PHOTO
                };

        // Unlike the phone query, the mimetype is embedded as a quoted literal, and only the
        // contact id is bound.
        String selection = ContactsContract.CommonDataKinds.Photo.CONTACT_ID + "=? AND "
                + ContactsContract.CommonDataKinds.Photo.MIMETYPE + "='"
                + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";

        Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                PHOTO_PROJECTION,
                selection,
                new String[] {String.valueOf(contactId)}, null);

        if( c == null )
            return result;

        // Only the first matching row is read.
        if (c.moveToFirst()) {
            byte[] data = c.getBlob(c.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

            if (data != null) {
                String encoded = null;
                try {
                    // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output.
                    encoded = Base64.encodeToString(data,0);
                } catch (Exception e) {
                }
                // Closed here as well because this path returns early.
                c.close();
                return encoded;
            }
        }
        c.close();

        return result;
    }

    /**
     * Contact Email Data
     * @param context Context
     * @param contactId Contact Id (PK)
     * @return JSONArray Email Model | null
     */
    public static  JSONArray getEmails(Context context, String contactId) {

        // The Email content URI already limits rows to email data, so only the contact id is
        // filtered.
        Cursor emailsCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[] {String.valueOf(contactId)}, null);

        if ( emailsCursor == null )
            return null;

        JSONArray
            array = new JSONArray();

        JSONObject
            object;

        try {
            while (emailsCursor.moveToNext() ) {

                int type =  emailsCursor.getInt(emailsCursor.
                                            getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Email.TYPE));

                String typeName = emailsCursor.getString(emailsCursor.
                                            getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Email.LABEL));

                String address = emailsCursor.getString(emailsCursor.
                                            getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Email.ADDRESS));

                // Writes the raw row values, and then the resolved label, to standard output.
                System.out.println("1>>>"+type+".."+typeName+","+address);
                String label = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), type, typeName);
                System.out.println("2>>>"+typeName+".."+label);

                try  {
                    // Same shape as a phone entry but with email_-prefixed keys: email_type is
                    // always set, while email_typeName and email_address are set only when
                    // non-empty; writeEmailList reads these keys.
                    object = new JSONObject();
                    object.put("email_type",        type);
                    if ( !TextUtils.isEmpty(typeName) )
                    {
                        object.put("email_typeName",  typeName);
                    }
                    else if ( !TextUtils.isEmpty(label)  )
                    {
                        object.put("email_typeName",  label);
                    }
                    if ( !TextUtils.isEmpty(address) )
                    {
                        object.put("email_address",  address);
                    }

                    array.put(object);
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    array = null; break;
                } catch ( Exception e ) {
                    e.printStackTrace();
                    array = null; break;
                }

            }
        } catch ( Exception e ) {
            e.printStackTrace();
            array = null;
        }

      // Closed after success or failure; a failure has already set array to null.
      emailsCursor.close();

        return array;
    }

    /**
     * Messenger Data
     * @param context Context
     * @param contactId Contact Id (PK)
     * @return JSONArray Messenger Model | null
     */
    public static JSONArray getMessengers(Context context, String contactId)
    {

        // Instant-messenger rows are selected from the Data table by contact id and the IM
        // mimetype, both bound.
        Cursor relationCursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID+" = ? AND "+ContactsContract.Data.MIMETYPE+" = ?",
                new String[] {contactId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE}, null);

        if ( relationCursor == null )
            return null;

        JSONArray
            array = new JSONArray();

        JSONObject
            object;
        try {
            while (relationCursor.moveToNext() ) {

                // getColumnIndexOrThrow makes an absent DATA column throw, and the outer catch
                // turns that into a null result.
                int relationKeyIndex    =   relationCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.DATA);

                int type = relationCursor.getInt(relationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));
                String typeName = relationCursor.getString(relationCursor.
                                        getColumnIndex(ContactsContract.CommonDataKinds.Im.LABEL));
                String label = (String) ContactsContract.CommonDataKinds.Im.getTypeLabel(context.getResources(), type, typeName);
                // The messenger handle is stored as messenger_content when it is non-empty.
                String meno = relationCursor.getString(relationKeyIndex);

                try {
                    object = new JSONObject();
                    object.put("messenger_type",      type);
                    if ( !TextUtils.isEmpty(typeName) )
                    {
                        object.put("messenger_typeName",  typeName);
                    }
                    else if ( !TextUtils.isEmpty(label)  )
                    {
                        object.put("messenger_typeName",  label);
                    }

                    if ( !TextUtils.isEmpty(meno) )
                    {
                        object.put("messenger_content",         meno);
                    }
                    array.put(object);
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    array = null; break;
                } catch ( Exception e ) {
                    e.printStackTrace();
                    array = null; break;
                }

            }
        } catch ( Exception e ) {
            e.printStackTrace();
            array = null;
        }
        relationCursor.close();

        return array;
    }

    /**
     * GroupName Data
     * @param context Context
     * @param contactId Contact Id (PK)
     * @return String GroupName Data | null
     */
    public static String getGroupName(Context context, String contactId)
    {

        // Only the group row id column is projected; the first membership row's id is returned as
        // text, or null when the contact has none or the query fails.
        String[] GROUP_PROJECTION =
                {
                        ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
                };

        String selection = ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID + "=? AND "
                + ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + "='" +
                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE+"'";

        Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                                        GROUP_PROJECTION,
                                                        selection,
                                                        new String[] {String.valueOf(contactId)}, null);
        if( c == null )
        	return null;

        String groupName = null ;

        if (c.moveToFirst()) {
        	groupName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
        }

        c.close();

        return groupName ;
    }

    /**
     * ContactAddress Data
     * @param context Context
     * @param contactId Contact Id (PK)
     * @return JSONArray Address Model | null
     */
    public static JSONArray getAddresses(Context context, String contactId)
    {

        // StructuredPostal's content URI already restricts rows to postal addresses.
        Cursor addressCursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?",
                new String[] {String.valueOf(contactId)}, null);

        if ( addressCursor == null )
            return null;

        JSONArray
            array = new JSONArray();

        JSONObject
            object;

        try {
            while (addressCursor.moveToNext() ) {

                int     type = addressCursor.getInt(addressCursor.
                                                        getColumnIndex(
                                                                ContactsContract.CommonDataKinds.
                                                                StructuredPostal.TYPE));
                String  typeName = addressCursor.getString(addressCursor.
                                                        getColumnIndex(
                                                                ContactsContract.CommonDataKinds.
                                                                StructuredPostal.LABEL));
                // Each address part is read separately; the JSON object keeps only non-empty
                // parts, so a row with no parts still yields an object holding address_type and
                // any type name.
                String  state =  addressCursor.getString(addressCursor.
                                                        getColumnIndex(ContactsContract.
                                                                CommonDataKinds.
                                                                StructuredPostal.REGION));
                String  city = addressCursor.getString(addressCursor.
                                                        getColumnIndex(
                                                                ContactsContract.CommonDataKinds.
                                                                StructuredPostal.CITY));
                String  street = addressCursor.getString(addressCursor.
                                                        getColumnIndex(
                                                                ContactsContract.CommonDataKinds.
                                                                StructuredPostal.STREET));
                String  poBox = addressCursor.getString(addressCursor.
                                                        getColumnIndex(ContactsContract.CommonDataKinds.
                                                                StructuredPostal.POBOX));
                String  house = addressCursor.getString(addressCursor.
                                                        getColumnIndex(
                                                                ContactsContract.CommonDataKinds.
                                                                StructuredPostal.NEIGHBORHOOD));
                String  postalCode =addressCursor.getString(addressCursor.
                                                        getColumnIndex(
                                                                ContactsContract.CommonDataKinds.
                                                                StructuredPostal.POSTCODE));
                String  country = addressCursor.getString(addressCursor.
                                                        getColumnIndex(
                                                                ContactsContract.CommonDataKinds.
                                                                StructuredPostal.COUNTRY));

                String label = (String) ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(),
                        type, typeName);

                // Keys use the address_ prefix; writeAddressList maps each one to an XML
                // attribute.
                try {
                    object = new JSONObject();
                    object.put("address_type",      type);
                    if ( !TextUtils.isEmpty(typeName) )
                    {
                        object.put("address_typeName",  typeName);
                    }
                    else if ( !TextUtils.isEmpty(label)  )
                    {
                        object.put("address_typeName",  label);
                    }

                    if ( state != null && !TextUtils.isEmpty(state) )
                    {
                        object.put("address_state",     state );
                    }
                    if ( city != null && !TextUtils.isEmpty(city) )
                    {
                        object.put("address_city",              city );
                    }
                    if ( street != null && !TextUtils.isEmpty(street) )
                    {
                        object.put("address_street",            street );
                    }
                    if ( poBox != null && !TextUtils.isEmpty(poBox) )
                    {
                        object.put("address_poBox",             poBox );
                    }
                    if ( house != null && !TextUtils.isEmpty(house) )
                    {
                        object.put("address_house",             house );
                    }
                    if ( postalCode != null && !TextUtils.isEmpty(postalCode) )
                    {
                        object.put("address_postalCode",        postalCode );
                    }
                    if ( country != null && !TextUtils.isEmpty(country) )
                    {
                        object.put("address_country",           country);
                    }
                    array.put(object);
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                        array = null; break;
                    } catch ( Exception e ) {
                        e.printStackTrace();
                        array = null; break;
                    }

                }

        } catch ( Exception e ) {
            e.printStackTrace();
            array = null;
        }

        addressCursor.close();

        return array;
    }

    /**
     * Company Data
     * @param context Context
     * @param contactId Contact Id (PK)
     * @return JSONArray Organization Model | null
     */
    public static JSONArray getOrganizations(Context context, String contactId)
    {
        // Organization rows of this contact, selected by contact id and mimetype, both bound.
        Cursor cr = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID+" = ? AND "+ContactsContract.Data.MIMETYPE+" = ?",
                new String[] {contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);
        if ( cr == null )
            return null;

        JSONArray
            array = new JSONArray();

        JSONObject
            object;

        try {
            while (cr.moveToNext()){
                // Column indexes are looked up again on every row with getColumnIndexOrThrow; an
                // absent column throws out of the loop.
                int typeIndex   =   cr.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TYPE);
                int typeNameIndex   =   cr.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.LABEL);
                int comLableIndex   =   cr.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY);
                int roleIndex   =   cr.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE);

                int type = cr.getInt(typeIndex);
                String typeName=   cr.getString(typeNameIndex);
                String companyName=    cr.getString(comLableIndex);
                String position =   cr.getString(roleIndex);

                // Only custom, other and work organizations are kept, and rows of any other type
                // add no entry. Unlike the other readers, typeName has no fallback to a localized
                // label.
                switch (type) {
                    case ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM:
                    case ContactsContract.CommonDataKinds.Organization.TYPE_OTHER:
                    case ContactsContract.CommonDataKinds.Organization.TYPE_WORK:
                        object = new JSONObject();
                        object.put("organization_type",      type);
                        if ( !TextUtils.isEmpty(typeName) )
                        {
                            object.put("organization_typeName",  typeName);
                        }
                        if ( !TextUtils.isEmpty(companyName) )
                        {
                            object.put("organization_company",  companyName);
                        }
                        if ( !TextUtils.isEmpty(position) )
                        {
                            object.put("organization_position",  position);
                        }
                        array.put(object);
                        break;
                }

            }
        } catch ( JSONException e ) {
            e.printStackTrace();
            // A single try wraps the whole loop, so one failing row discards everything read so
            // far.
            array = null;
        } catch ( Exception e ) {
            e.printStackTrace();
            array = null;
        }

        cr.close();

        return array ;

    }

    /**
     * NOTE Data
     * @param context Context
     * @param contactId Contact Id (PK)
     * @return String NoteData | null
     */
    public static String getNote(Context context, String contactId)
    {
        // Reads the first note row only; the result is null when the contact has no note or the
        // query fails.
        String[] NORE_PROJECTION =
                {
                        ContactsContract.CommonDataKinds.Note.NOTE
                };

        String selection = ContactsContract.CommonDataKinds.Note.CONTACT_ID + "=? AND "
                + ContactsContract.CommonDataKinds.Note.MIMETYPE +
                    "='" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'";

        Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, NORE_PROJECTION,
                                                                    selection,
                                                                    new String[] {String.valueOf(contactId)},
                                                                    null);
        if( c == null )
        	return null;

        String note = null;

        if (c.moveToFirst()) {
        	note = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Note.
                                                                                    NOTE));
        }

        c.close();

        return note ;
    }

    /**
     * Nickname Data
     * @param context Context
     * @param contactId Contact ID (PK)
     * @return String NickName Data | null
     */
    public static String getNickname(Context context, String contactId)
    {
        // Reads the first nickname row only, with the same null cases as getNote.
        String[] NICKNAME_PROJECTION =
                {
                        ContactsContract.CommonDataKinds.Nickname.NAME
                };

        String selection = ContactsContract.CommonDataKinds.Nickname.CONTACT_ID + "=? AND "
                + ContactsContract.CommonDataKinds.Nickname.MIMETYPE +"='"+
                            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE+"'";

        Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, NICKNAME_PROJECTION,
                                                                selection,
                                                                new String[] {String.valueOf(contactId)},
                                                                null);
        if( c == null )
        	return null;

        String nickname = null ;

        if (c.moveToFirst()) {
        	nickname = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.
                                                                                                NAME));
        }

        c.close();

        return nickname ;
    }

    /**
     * WebSites Data
     * @param context Context
     * @param contactId ContactId (PK)
     * @return JSONArray WebSite Model | null
     */
    public static JSONArray getWebsites(Context context, String contactId)
    {
        String[] WEBISTE_PROJECTION =
                {
                        ContactsContract.CommonDataKinds.Website.URL
                };

        String selection = ContactsContract.CommonDataKinds.Website.CONTACT_ID + "=? AND "
                + ContactsContract.CommonDataKinds.Website.MIMETYPE + "='" +
                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE +"'";


        Cursor cr = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, WEBISTE_PROJECTION,
                                                                        selection,
                                                                        new String[] {String.valueOf(contactId)},
                                                                        null);
        if( cr == null )
        	return null;

        JSONArray
            array = new JSONArray();

        JSONObject
            object;

        try {
            while (cr.moveToNext()){

                // Website.DATA names the same column as the projected Website.URL, so the value is
                // present in the cursor.
                String url = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA));

                try {
                    object = new JSONObject();
                    // A row with an empty URL still adds an empty object to the array.
                    if (!TextUtils.isEmpty(url) )
                    {
                        object.put("webSite",  url);
                    }

                    array.put(object);
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    array = null; break;
                } catch ( Exception e ) {
                    e.printStackTrace();
                    array = null; break;
                }

            }
        } catch ( Exception e ) {
            e.printStackTrace();
            array = null;
        }

        cr.close();

        return array ;

    }

    /**
     * 기념일 Data
     * @param context Context
     * @param contactId Contact ID (PK)
     * @return JSONArray Schedule Model
     */
    public static JSONArray getEvents(Context context, String contactId)
    {
        // Projects type, start date and label; the date is passed on exactly as stored.
        String[] EVENT_PROJECTION =
                {
                    ContactsContract.CommonDataKinds.Event.TYPE,
                    ContactsContract.CommonDataKinds.Event.START_DATE,
                    ContactsContract.CommonDataKinds.Event.LABEL
                };

        String selection = ContactsContract.CommonDataKinds.Event.CONTACT_ID + "=? AND "
                            + ContactsContract.CommonDataKinds.Event.MIMETYPE + "='" +
                           ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE +"'";

        Cursor
            cr = context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI, EVENT_PROJECTION, selection,
                            new String[] {String.valueOf(contactId)}, null);

        if( cr == null )
        	return null;

        JSONArray
            array = new JSONArray();

        JSONObject
            object;

        try {
            while (cr.moveToNext()){
                int     type = cr.getInt(cr.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                String  typeName = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.
                                                                                    Event.LABEL));
                String  day = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Event.
                                                                                                START_DATE));
                // Entries use schedule_ keys; schedule_type is always present, which
                // writeScheduleList depends on.
                try {
                    object = new JSONObject();
                    object.put("schedule_type",      type);
                    if ( !TextUtils.isEmpty(typeName) )
                    {
                        object.put("schedule_typeName",  typeName);
                    }
                    if ( !TextUtils.isEmpty(day) )
                    {
                        object.put("schedule_day",       day              );
                    }

                    array.put(object);
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    array = null; break;
                } catch ( Exception e ) {
                    e.printStackTrace();
                    array = null; break;
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            array = null;
        }

        cr.close();

        return array ;
    }

    /**
     * Convert ContactData to XML
     * @param contactList parsed ContactDatas
     * @return converted contactdata xml String
     */
    public static String toContactXml(ContactList contactList)
    {

        // The serializer is created before the argument checks; for a null or empty list nothing
        // is written and null is returned.
        XmlSerializer serializer = Xml.newSerializer();

        if (contactList == null ) {
            return null;
        }


        int count = contactList.size();

        if (count == 0 ) {
            return null;
        }

        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Written as standalone UTF-8 with DATA as the root and CONTACTLIST holding one
            // CONTACT per list entry, in list order.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "DATA");
            serializer.startTag(null, "CONTACTLIST");
            Contact contact;
            for ( int i = 0; i < count; i++) {
                contact = new Contact();
                contact=contactList.getContact(i);

                // Inside each CONTACT the children follow a fixed order; simple text elements are
                // skipped when their value is empty, and each list helper skips its section when
                // its array is null.
                serializer.startTag(null, "CONTACT");

                // CONTACT ID
                serializer.startTag(null,"ID").text(contact.getContactId()).endTag(null, "ID");

                // CONTACT DISPAYNAME
                serializer.startTag(null,"NAME").text(contact.getDisplayName()).endTag(null, "NAME");

                // CONTACT PHONE
                writePhoneList(serializer, "PHONENUMBERLIST", "PHONENUMBER", "TYPE", "NUMBER", contact.getPhones());

                // CONTACT PHOTO
                if ( !TextUtils.isEmpty(contact.getOrganization()) )
                    serializer.startTag(null, "PHOTO").text(contact.getOrganization()).endTag(null, "PHOTO");

                // CONTACT EMAIL
                writeEmailList(serializer, "EMAILLIST", "EMAIL", "TYPE", "EMAILADDRESS", contact.getEmails());

                // CONTACT GROUP
                if ( !TextUtils.isEmpty(contact.getBirthday()) )
                    serializer.startTag(null, "GROUP").text(contact.getBirthday()).endTag(null, "GROUP");

                // CONTACT ADDRESS
                writeAddressList(serializer, "ADDRESSLIST", "ADDRESS", "TYPE", "STATE", "CITY", "STREET", "POBOX", "HOUSE", "POSTALCODE", "COUNTRY", contact.getAddresses());

                // CONTACT ORGANIZAION
                writeOrganizationList(serializer, "ORGANIZATION", "ORGANIZATIONCOMPANY", "ORGANIZATIONPOSITION", contact.getWebsites());

                // CONTACT SCHEDULE
                writeScheduleList(serializer, "SCHEDULELIST", "SCHEDULE", "TYPE", "TYPENAME", "DATE", contact.getEvents());

                // CONTACT MESSENGER
                writeMessengerList(serializer, "MESSENGERLIST", "MESSENGER","TYPE", "CONTENT", contact.getRelations());

                // CONTACT MEMO
                if ( !TextUtils.isEmpty(contact.getNickname()) )
                    serializer.startTag(null, "MEMO").text(contact.getNickname()).endTag(null, "MEMO");

                // CONTACT NICKNAME
                if ( !TextUtils.isEmpty(contact.getNotes()) )
                    serializer.startTag(null, "NICKNAME").text(contact.getNotes()).endTag(null, "NICKNAME");

                // CONTATCT WEBSITE
                writeWebsiteList(serializer, "WEBSITELIST", "WEBSITE", "CONTENT", contact.getGroups());

                serializer.endTag(null, "CONTACT");
            }
            serializer.endTag(null, "CONTACTLIST");
            serializer.endTag(null, "DATA");
            serializer.endDocument();
            serializer.flush();
        } catch ( Exception e ) {
            // Any serializer or contact access failure drops the partial document and returns
            // null.
            return null;
        }

        try {
            // Decodes the writer's text again as UTF-8; Android's default charset is UTF-8, so the
            // bytes from getBytes decode back to the same text. The empty string is returned only
            // if that decode throws.
            return (new String(writer.toString().getBytes(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Contact Phone xml data output
     * @param serializer Util where xmldata
     * @param phoneListName the tag name of output phonelist column in the xml file
     * @param phoneName the tag name of output Phone Data in the xml file
     * @param phoneTypeName the name of phone type in the xml
     * @param numberName the name of number value  in the xml file
     * @param phones the original phone data
     */
    private static void writePhoneList(XmlSerializer serializer, String phoneListName, String phoneName, String phoneTypeName, String numberName, JSONArray phones)
    {
        // Nothing is written when the element name is empty or there is no array; an empty array
        // still produces an empty list element.
        if ( phoneName.equals("") || phones == null )
            return;

        try {
            serializer.startTag(null, phoneListName);

            for ( int i = 0; i < phones.length(); i++) {
                serializer.startTag(null, phoneName);

                // Absent or null typeName and number keys are skipped, so an element may carry no
                // attributes.
                if ( !phones.getJSONObject(i).isNull("typeName") )
                    serializer.attribute(null, phoneTypeName, phones.getJSONObject(i).get("typeName").toString());
                if ( !phones.getJSONObject(i).isNull("number") )
                    serializer.attribute(null, numberName, phones.getJSONObject(i).get("number").toString());

                serializer.endTag(null,phoneName);
            }

            serializer.endTag(null, phoneListName);

        } catch ( Exception e ) {
            // A failure stops this section without notice, and the caller moves on to the next
            // section.
            return;
        }
    }

    /**
     * Contact Email xml data output
     * @param serializer Util where xmldata
     * @param emailListName the tag name of output Emaillist column in the xml file
     * @param emailName the tag name of output Email data the xml file
     * @param emailTypeName the name of email type in the xml
     * @param emailAddressName the name of address value in the xml file
     * @param emails the original address data
     */
    private static void writeEmailList(XmlSerializer serializer, String emailListName,String emailName, String emailTypeName,  String emailAddressName, JSONArray emails)
    {
        // Same pattern as writePhoneList, reading the email_typeName and email_address keys that
        // getEmails writes.
        if ( emailName.equals("") || emails == null )
            return;

        try {
            serializer.startTag(null, emailListName);

            for ( int i = 0; i < emails.length(); i++) {
                serializer.startTag(null, emailName);
                if ( !emails.getJSONObject(i).isNull("email_typeName") )
                    serializer.attribute(null, emailTypeName, emails.getJSONObject(i).get("email_typeName").toString());
                if ( !emails.getJSONObject(i).isNull("email_address") )
                    serializer.attribute(null, emailAddressName, emails.getJSONObject(i).get("email_address").toString());

                serializer.endTag(null,emailName);
            }

            serializer.endTag(null, emailListName);

        } catch ( Exception e ) {
            return;
        }
    }

    /**
     * Contact Address xml data output
     * @param serializer Util where xmldata
     * @param addressListName the tag name of output Address List column in the xml file
     * @param addressName the tag name of output addree data in the xml file
     * @param addressTypeName the name of address type in the xml
     * @param stateName the name of state value  in the xml file
     * @param cityName the name of city value in the xml file
     * @param streetName the name of street value in the xml file
     * @param poBoxName the name of poBox value in the xml file
     * @param houseName the name of house value in the xml file
     * @param postalCodeName the name of postal code value in the xml file
     * @param countryName the county of name value in the xml file
     * @param addresses the original address data
     */
    private static void writeAddressList(XmlSerializer serializer, String addressListName,String addressName, String addressTypeName, String stateName, String cityName, String streetName, String poBoxName, String houseName, String postalCodeName, String countryName,JSONArray addresses)
    {
        // Writes one element per entry with up to eight attributes, each only when its address_
        // key is present and not null.
        if ( addressName.equals("") || addresses == null )
            return;

        try {
            serializer.startTag(null, addressListName);

            for ( int i = 0; i < addresses.length(); i++) {
                serializer.startTag(null, addressName);

                if ( !addresses.getJSONObject(i).isNull("address_typeName") )
                    serializer.attribute(null, addressTypeName, addresses.getJSONObject(i).get("address_typeName").toString());
                if ( !addresses.getJSONObject(i).isNull("address_state") )
                    serializer.attribute(null, stateName, addresses.getJSONObject(i).get("address_state").toString());
                if ( !addresses.getJSONObject(i).isNull("address_city") )
                    serializer.attribute(null, cityName, addresses.getJSONObject(i).get("address_city").toString());
                if ( !addresses.getJSONObject(i).isNull("address_street") )
                    serializer.attribute(null, streetName, addresses.getJSONObject(i).get("address_street").toString());
                if ( !addresses.getJSONObject(i).isNull("address_poBox") )
                    serializer.attribute(null, poBoxName, addresses.getJSONObject(i).get("address_poBox").toString());
                if ( !addresses.getJSONObject(i).isNull("address_house") )
                    serializer.attribute(null, houseName, addresses.getJSONObject(i).get("address_house").toString());
                if ( !addresses.getJSONObject(i).isNull("address_postalCode") )
                    serializer.attribute(null, postalCodeName, addresses.getJSONObject(i).get("address_postalCode").toString());
                if ( !addresses.getJSONObject(i).isNull("address_country") )
                    serializer.attribute(null, countryName, addresses.getJSONObject(i).get("address_country").toString());

                serializer.endTag(null,addressName);
            }

            serializer.endTag(null, addressListName);

        } catch ( Exception e ) {
            return;
        }
    }

    /**
     * Contact organization xml data output
     * @param serializer  Util where xmldata
     * @param organizationType the tag name of output organization List column in the xml file
     * @param organizationCompanyName the name of organization value  in the xml file
     * @param organizationPositionName the name of position value in the xml file
     * @param organization the original organization data
     */
    private static void writeOrganizationList(XmlSerializer serializer, String organizationType, String organizationCompanyName, String organizationPositionName, JSONArray organization)
    {
        // No wrapper element is written: each entry adds a company element and a position element
        // straight into the current parent, each only when present. The organizationType argument
        // is only checked for emptiness.
        if ( organizationType.equals("") || organization == null )
            return;

        try {

            for(int i = 0; i < organization.length(); i++) {

                if ( !organization.getJSONObject(i).isNull("organization_company") )
                serializer.startTag(null, organizationCompanyName).
                    text(organization.getJSONObject(i).get("organization_company").toString()).
                    endTag(null, organizationCompanyName);

                if ( !organization.getJSONObject(i).isNull("organization_position") )
                serializer.startTag(null, organizationPositionName).
                    text(organization.getJSONObject(i).get("organization_position").toString()).
                    endTag(null, organizationPositionName);

            }

        } catch ( Exception e ) {
            return;
        }
    }

    /**
     * Contact schedule xml data output
     * @param serializer  Util where xmldata
     * @param scheduleType the tag name of output Schedule List column in the xml file
     * @param scheduleName the tag name of output Schedule Data in the xml file
     * @param scheduleTypeName the name of schedule type in the xml file
     * @param scheduleTypeNullName the name of schedule data in the xml file
     * @param scheduleDateName the date value of schedule in the xml file
     * @param schedule the original schedule data
     */
    private static void writeScheduleList(XmlSerializer serializer, String scheduleType, String scheduleName, String scheduleTypeName, String scheduleTypeNullName, String scheduleDateName, JSONArray schedule)
    {
        if ( scheduleName.equals("") || schedule == null )
            return;

        try {

            serializer.startTag(null, scheduleType);

            for ( int i = 0; i < schedule.length(); i++) {
                serializer.startTag(null, scheduleName);
                // schedule_type is read without an isNull check; an entry lacking it throws, which
                // ends the section without notice.
                serializer.attribute(null, scheduleTypeName, schedule.getJSONObject(i).get("schedule_type").toString());

                if ( !schedule.getJSONObject(i).isNull("schedule_typeName") )
                    serializer.attribute(null, scheduleTypeNullName, schedule.getJSONObject(i).get("schedule_typeName").toString());
                if ( !schedule.getJSONObject(i).isNull("schedule_day") )
                    serializer.attribute(null, scheduleDateName, schedule.getJSONObject(i).get("schedule_day").toString());

                serializer.endTag(null,scheduleName);
            }

            serializer.endTag(null, scheduleType);

        } catch ( Exception e ) {
            return;
        }
    }

    /**
     * Contact messenger xml data output
     * @param serializer Util where xmldata
     * @param messengerType the tag name of output messenger List column in the xml file
     * @param messengerName the tag name of output messenger Data  in the xml file
     * @param messengerTypeName the name of messenger type in the xml file
     * @param messengerContentName the name of messenger data in the xml file
     * @param messenger the original messenger data
     */
    private static void writeMessengerList(XmlSerializer serializer, String messengerType, String messengerName, String messengerTypeName, String messengerContentName, JSONArray messenger)
    {
        if ( messengerName.equals("") || messenger == null )
            return;

        try {
            // Messenger entries become elements with optional type and content attributes taken
            // from the messenger_ keys.
            serializer.startTag(null, messengerType);
            for ( int i = 0; i < messenger.length(); i++) {
                serializer.startTag(null, messengerName);
                if ( !messenger.getJSONObject(i).isNull("messenger_typeName") )
                serializer.attribute(null, messengerTypeName, messenger.getJSONObject(i).get("messenger_typeName").toString());
                if ( !messenger.getJSONObject(i).isNull("messenger_content") )
                serializer.attribute(null, messengerContentName, messenger.getJSONObject(i).get("messenger_content").toString());
                serializer.endTag(null,messengerName);
            }
            serializer.endTag(null, messengerType);
        } catch ( Exception e ) {
            return;
        }
    }

    /**
     * Contact Website xml data output
     * @param serializer utility where xmldata
     * @param websiteType the tag name of output Website List column in the xml file
     * @param websiteName the tag name of output website data in the xml file
     * @param websiteContent the name of website data in the xml file
     * @param websites the website data
     */
    private static void writeWebsiteList(XmlSerializer serializer, String websiteType,String websiteName, String websiteContent,  JSONArray websites)
    {
        if ( websiteName.equals("") || websites == null )
            return;

        try {

            // Each website entry becomes an element with an optional content attribute taken from
            // the webSite key.
            serializer.startTag(null, websiteType);
            for ( int i = 0; i < websites.length(); i++) {
                serializer.startTag(null, websiteName);
                if ( !websites.getJSONObject(i).isNull("webSite") )
                serializer.attribute(null, websiteContent, websites.getJSONObject(i).get("webSite").toString());
                serializer.endTag(null,websiteName);
            }
            serializer.endTag(null, websiteType);
        } catch ( Exception e ) {
            return;
        }

    }

    /**
     * MessageItem Data Parsing
     * @param input source Str
     * @return first token followed by a space
     */
    public static String getFirstToken(String input) {

        // Splits on '|', where StringTokenizer drops empty tokens between adjacent separators, and
        // appends a space to every token before returning the first; e.g. "name|TEXT" gives "name
        // ". Input with no token leaves the array empty, so indexing it throws.
        StringTokenizer st = new StringTokenizer(input, "|");
        String[] pair = new String[st.countTokens()];

        int i = 0;
        while (st.hasMoreTokens()) {
            pair[i] = st.nextToken()+" ";
            i++;
        }
        return pair[0];
    }

    /**
     * MessageItem Data Parsing
     * @param input source Str
     * @return second token followed by a space
     */
    public static String getSecondToken(String input) {

        // Same split as getFirstToken but returns the second token, e.g. "name|TEXT" gives "TEXT
        // "; fewer than two tokens throws ArrayIndexOutOfBoundsException.
        StringTokenizer st = new StringTokenizer(input, "|");
        String[] pair = new String[st.countTokens()];

        int i = 0;
        while (st.hasMoreTokens()) {
            pair[i] = st.nextToken()+" ";
            i++;
        }
        return pair[1];
    }

    /**
     * Create Sql Clause String From MessageListItem
     * @param input source Str
     * @return "PRIMARY KEY " | ""
     */
    public static String getPrimaryKeyClause(String input) {
        // Echoes the input to standard output before scanning.
        System.out.println(">"+input);
        StringTokenizer st = new StringTokenizer(input, "|");
        String[] pair = new String[st.countTokens()];

        int i = 0;
        while (st.hasMoreTokens()) {
            pair[i] = st.nextToken()+" ";
            // The check runs after the space is appended, so a bare "PK" token becomes "PK " and
            // matches, as does any token containing "PRIMARY KEY". The first hit returns the
            // clause with a trailing space so it can be joined directly to other pieces.
            if ( pair[i].contains("PK ") || pair[i].contains("PRIMARY KEY"))
            {
                pair[i] = "PRIMARY KEY ";
                return pair[i];
            }
            i++;
        }
        return "";

    }

    /**
     * Create Sql Clause String From MessageListItem
     * @param input source Str
     * @return "NOT NULL " | ""
     */
    public static String getNotNullClause(String input) {

        StringTokenizer st = new StringTokenizer(input, "|");
        String[] pair = new String[st.countTokens()];

        int i = 0;
        while (st.hasMoreTokens()) {
            pair[i] = st.nextToken()+" ";
            // Matches "NOT NULL" in all upper or all lower case, not mixed case; the first
            // matching token returns "NOT NULL ", otherwise the result is the empty string.
            if ( pair[i].contains("NOT NULL") || pair[i].contains("not null"))
            {
                pair[i] = "NOT NULL ";
                return pair[i];
            }
            i++;
        }
        return "";

    }

    /**
     * Create Table Sql String
     * @param tableName the name of table
     * @param schemaModel column definitions
     * @return Create Table Sql String
     */
    public static String buildCreateTable(String tableName, ArrayList schemaModel)
    {

        // Column pieces are appended without separators of their own, so each non-null piece must
        // carry its own trailing space. E.g. columns ("id ", "INTEGER ", "PRIMARY KEY ", null) and
        // ("name ", "TEXT ", null, null) on table t give CREATE TABLE IF NOT EXISTS t(id INTEGER
        // PRIMARY KEY ,name TEXT );
        StringBuilder sqlBuilder = new StringBuilder();

        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
        sqlBuilder.append(tableName);
        sqlBuilder.append("(");

        String primaryKeyName   = "";
        String typeName         = "";
        String constraintName   = "";
        String defaultValueName = "";

        int columnSize  = schemaModel.size();

        for ( int i = 0; i < columnSize ; i++ )
        {

            SqlColumnDef columnDef  = (SqlColumnDef)schemaModel.get(i);
            primaryKeyName          = columnDef.getColumnName();
            typeName                = columnDef.getColumnType();
            constraintName          = columnDef.getColumnConstraint();
            defaultValueName        = columnDef.getColumnDefault();

            // Null pieces are skipped, so a column may leave out its type, constraint or default.
            if (primaryKeyName != null)
                sqlBuilder.append(primaryKeyName);

            if (typeName != null)
                sqlBuilder.append(typeName);

            if ( constraintName != null)
                sqlBuilder.append(constraintName);

            if (defaultValueName != null)
                sqlBuilder.append(defaultValueName);

            // A comma goes between columns but not after the last; an empty list yields t();
            if ( i!=columnSize-1)
                sqlBuilder.append(",");
        }
        sqlBuilder.append(");");
        return sqlBuilder.toString();

    }

    private static String joinColumns(String[] columnsName )
    {
        // Joins with ", " and ends with one space: {"a","b"} gives "a, b ". The trailing space
        // lets buildSelect append FROM directly; an empty array gives the empty string and a null
        // array throws.
        StringBuilder joinBuilder   = new StringBuilder();
        String delimeter            = ",";
        for ( int i = 0; i< columnsName.length ;i++ )
        {
            if ( i!=columnsName.length-1)
                joinBuilder.append(columnsName[i] + delimeter + " ");
            else
                joinBuilder.append(columnsName[i] + " ");
        }
        return joinBuilder.toString();
    }

    private static String buildWhereClause( String[] conditionValue )
    {

        StringBuilder conditionBuilder  = new StringBuilder();
        String rightValue               = "";
        String andValue                 = "and";

        int equalIndex                  = 0;

        for ( int i = 0; i< conditionValue.length; i++)
        {
            // Each condition is split at its first '=' and the text before it is written as the
            // column; a condition without '=' makes indexOf return -1 and substring throw.
            equalIndex = conditionValue[i].indexOf("=");
            conditionBuilder.append(conditionValue[i].substring(0, equalIndex));
            conditionBuilder.append("=");
            // The right side drops the condition's last character, such as the trailing space
            // splitTokens appends, then doubles single quotes and wraps the value in quotes:
            // "name=O'Hara " becomes name='O''Hara'.
            rightValue = conditionValue[i].substring(equalIndex+1, conditionValue[i].length()-1);
            StringBuilder builder = new StringBuilder();
            builder.append("'"+rightValue.replace("'", "''")+"'");
            conditionBuilder.append(builder.toString());

            // Conditions are joined with " and ".
            if ( i != (conditionValue.length-1))
                conditionBuilder.append(" " + andValue+ " ");
        }
        return conditionBuilder.toString();
    }

    /**
     * Select Sql String
     * @param tableName the name of table
     * @param clauses select clauses
     * @return Select Sql String
     */
    public static String buildSelect(String tableName, ArrayList clauses)
    {
        StringBuilder sqlBuilder = new StringBuilder();

        final String selectType = "SELECT";
        final String fromTable  = "FROM "+tableName;

        sqlBuilder.append(selectType +" ");

        String[] columnsName    = null;

        String[] where          = null;
        String orderBy          = null;
        String order            = null;
        SelectClause clause     = null;
        int size                = clauses.size();

        // Each pass overwrites the locals, so only the last clause in the list reaches the SQL; an
        // empty list leaves columnsName null and joinColumns throws.
        for( int i =0; i<size; i++ )
        {
            clause      = (SelectClause)clauses.get(i);
            columnsName = clause.getColumns();
            where       = clause.getWhere();
            orderBy     = clause.getOrderBy();
            order       = clause.getOrder();
        }

        // E.g. columns {"name"}, where {"id=3 "}, orderBy "name" and order "ASC" on table t give
        // SELECT name FROM t WHERE id='3' ORDER BY name ASC;
        sqlBuilder.append(joinColumns(columnsName));
        sqlBuilder.append(fromTable);

        final String whereValue = " WHERE ";

        if ( where != null )
        {
            sqlBuilder.append(whereValue);
            sqlBuilder.append(buildWhereClause(where));
        }

        if ( orderBy != null )
        {
            final String orderValue = " ORDER BY ";

            StringBuilder joinBuilder = new StringBuilder();
            joinBuilder.append(orderBy + " ");
            // order is appended as given; a null order is appended as the text null.
            joinBuilder.append(order);

            sqlBuilder.append(orderValue);
            sqlBuilder.append(joinBuilder.toString());
        }
        sqlBuilder.append(";");
        return sqlBuilder.toString();
    }

    public static String[] splitTokens(String input) {

        // Returns every '|'-separated token with a trailing space, e.g. "a|b||c" gives {"a ", "b
        // ", "c "} because StringTokenizer drops empty tokens.
        StringTokenizer st = new StringTokenizer(input, "|");
        String[] pair = new String[st.countTokens()];

        int i = 0;
        while (st.hasMoreTokens()) {
            pair[i] = st.nextToken()+" ";
            i++;
        }
        return pair;
    }

    /**
     * Insert Sql String
     * @param tableName the name of table
     * @param clauses column and value clauses
     * @return  Insert Sql String
     */
    public static String buildInsert(String tableName, ArrayList clauses)
    {
        StringBuilder sqlBuilder = new StringBuilder();

        String insertType = "INSERT INTO ";
        sqlBuilder.append(insertType);
        sqlBuilder.append(tableName+" (");

        String[] columnValues   = null;
        String[] columnName     = null;
        SetClause clause        = null;

        int size = clauses.size();

        // As in buildSelect, only the last clause is used.
        for ( int i = 0; i<size; i++)
        {
            clause      = (SetClause)clauses.get(i);
            columnName  = clause.getColumns();
            columnValues= clause.getValues();

        }

        // Values are written exactly as supplied, so string values must already be quoted SQL
        // literals. E.g. columns {"a","b"} and values {"1","'x'"} on table t give INSERT INTO t
        // (a, b ) values (1, 'x' );
        sqlBuilder.append(joinColumns(columnName));
        sqlBuilder.append(") values (");
        sqlBuilder.append(joinColumns(columnValues));
        sqlBuilder.append(");");

        return sqlBuilder.toString();
    }

    /**
    * Delete Sql String
    * @param tableName the name of table
    * @param clauses condition clauses
    * @return  Delete Sql String
    */
    public static String buildDelete(String tableName, ArrayList clauses)
    {
        StringBuilder sqlBuilder = new StringBuilder();
        String selectType = "DELETE ";
        String fromTable = "FROM " + tableName;

        sqlBuilder.append(selectType);

        WhereTerms columnValuesModel = null;
        String[] columnValues       = null;

        int size = clauses.size();

        // Only the last clause's values are kept; with an empty list or null values the statement
        // has no WHERE and applies to every row, e.g. DELETE FROM t;
        for( int i =0; i< size; i++ )
        {
            columnValuesModel   = (WhereTerms)clauses.get(i);
            columnValues        = columnValuesModel.getValues();
        }

        sqlBuilder.append(fromTable);

        if ( columnValues != null )
        {
            sqlBuilder.append(" ");
            String whereValue   = "WHERE ";

            sqlBuilder.append(whereValue);
            // With conditions {"id=3 "} the result is DELETE FROM t WHERE id='3';
            sqlBuilder.append(buildWhereClause(columnValues));
            sqlBuilder.append(";");
        }
        else
            sqlBuilder.append(";");

        return sqlBuilder.toString();
    }


    /**
     * Update Sql String
     * @param tableName the name of table
     * @param clauses column, value and condition clauses
     * @return  Update Sql String
     */
    public static String buildUpdate(String tableName, ArrayList clauses){

        StringBuilder
            sqlBuilder      = new StringBuilder();

        String
            updateType      = "UPDATE ";

        sqlBuilder.append(updateType+ tableName);

        sqlBuilder.append(" SET ");

        String[]
            columns       = null,
            values        = null,
            where         = null;

        UpdateClause
            clause;

        int
            size        = clauses.size();

        // Only the last clause is used; an empty list leaves columns null and reading its length
        // throws.
        for( int i =0; i<size; i++ ) {
            clause              = (UpdateClause)clauses.get(i);
            columns             = clause.getColumns();
            values              = clause.getValues();
            where               = clause.getWhere();
        }

        int
            columnCount = columns.length;

        // Columns and values pair up by index and values are written verbatim, so values needs at
        // least as many entries as columns. E.g. columns {"name"}, values {"'x'"} and where {"id=3
        // "} on t give UPDATE t SET name='x' WHERE id='3';
        for ( int i=0 ;i<columnCount; i++)
        {

            sqlBuilder.append(columns[i]+"=");
            sqlBuilder.append(values[i]);

            if( i != columnCount-1)
                sqlBuilder.append(", ");
        }

        if( where != null )
        {
            String
                wherValue   = " WHERE ";
            sqlBuilder.append(wherValue);
            sqlBuilder.append(buildWhereClause(where));
        }
        sqlBuilder.append(";");
        return sqlBuilder.toString();
    }

    public static String stripBackslashes(String src)
    {
        // The pattern matches a single literal backslash, so every backslash is removed; the
        // case-insensitive flag has no effect on it.
        Pattern
            myPattern   = Pattern.compile("\\\\",Pattern.CASE_INSENSITIVE);
        Matcher
            matcher = myPattern.matcher(src);
        return (matcher.replaceAll(""));
    }

    private static String escapeXml(String str) {
        // Ampersands are replaced first so that the entities produced by the later steps are not
        // escaped again; single quotes are left as they are, and toXmlRows places values inside
        // double quotes.
        String result = str.replace("&", "&amp;");
        result = result.replace("\"", "&quot;");
        result = result.replace("<", "&lt;");
        result = result.replace(">", "&gt;");
        return result;
    }

    /**
     * Parsing Get Row Data
     * @param list Parsing Data
     * @param xmlData parse Data
     * @return converted rowdadta XML String
     */
    public static String toXmlRows(ArrayList list, StringBuilder xmlData)
    {
        // Appends to the caller's builder and returns its entire contents, so any text already in
        // xmlData comes before the XML declaration.
        xmlData.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xmlData.append("<DATA>");

        int listSize                = list.size();
        Map rowMap                  = null;
        Set itemSet                 = null;
        Iterator itemIterator       = null;
        String keyItem              = "";
        String valueItem            = "";

        for(int i=0 ;i<listSize;i++)
        {
            // Each list item must be a Map of String to String and becomes one self-closing ROW
            // element whose attributes follow the map's iteration order; e.g. {id=1, n=a&b} gives
            // <ROW id="1" n="a&amp;b" />. Keys are written unescaped, and a null value makes
            // escapeXml throw.
            rowMap      = (Map)list.get(i);
            itemSet     = rowMap.keySet();
            itemIterator= itemSet.iterator();
            xmlData.append("<ROW ");

            while ( itemIterator.hasNext() )
            {
                keyItem         = (String)itemIterator.next();
                valueItem       = (String)rowMap.get(keyItem);
                xmlData.append(keyItem).append("=\"").append(escapeXml(valueItem)).append('"').append(" ");
            }

            xmlData.append("/>");
        }
        xmlData.append("</DATA>");

        return xmlData.toString();
    }

    /**
     * Media xml data output
     * @param arrayLists get media data
     * @return converted Media xml String
     */
    public static String toMediaXml(ArrayList arrayLists)
    {
        // Null or empty lists return null before anything is written.
        XmlSerializer serializer = Xml.newSerializer();

        if (arrayLists == null ) {
            return null;
        }

        int count = arrayLists.size();

        if (count == 0 ) {
            return null;
        }

        StringWriter
            writer  = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "MOML");
            serializer.startTag(null, "MEDIALIST");

            String[]    mediaDatas = null;

            for ( int i = 0; i < count; i++) {

                mediaDatas  = (String[])arrayLists.get(i);

                serializer.startTag(null, "MEDIA");

                // Each MEDIA element gets one child for each of the first two HtmlAttribute
                // constants: the tag name is the constant's label, and valueOf(label).ordinal()
                // gives the slot of the row array to read, which works only when the label equals
                // the constant's name.
                for(int j =0 ; j< 2;j++) {

                    String tagName = HtmlAttribute.values()[j].getLabel();
                    int index_mime_type   = HtmlAttribute.valueOf(tagName).ordinal();

                    serializer.startTag(null, tagName);
                    serializer.text(mediaDatas[index_mime_type]);
                    serializer.endTag(null, tagName);
                }
                serializer.endTag(null, "MEDIA");
            }

            serializer.endTag(null, "MEDIALIST");
            serializer.endTag(null, "MOML");
            serializer.endDocument();
            serializer.flush();
        } catch ( Exception e ) {

        }

        // Exceptions are swallowed above, so after a failure the text written so far is returned
        // rather than null.
        return writer.toString();
    }

    // Document

    public static String getDocumentId(Uri docUri) {
        // A document path has the form /document/<id>; the second segment is returned, e.g.
        // /document/primary:a.txt gives primary:a.txt. Any other shape throws
        // IllegalArgumentException.
        final List<String> paths = docUri.getPathSegments();
        if (paths.size() < 2) {
            throw new IllegalArgumentException("Not a document: " + docUri);
        }
        if (!"document".equals(paths.get(0))) {
            throw new IllegalArgumentException("Not a document: " + docUri);
        }
        return paths.get(1);
    }


    public static boolean isDocumentUri(Uri uri) {
        // Same path test as getDocumentId but without throwing: true only when the first segment
        // is document and a second one follows; the authority is not inspected.
        final List<String> paths = uri.getPathSegments();

        if (paths.size() < 2) {
            return false;
        }

        if (!"document".equals(paths.get(0))) {
            return false;
        }

        return true;
    }


    // CalendarView

	public static int getYear(Calendar c){
		return c.get(Calendar.YEAR);
	}

	public static int getMonth(Calendar c){
		// Calendar.MONTH counts from zero, so January becomes 1 and December 12.
		return c.get(Calendar.MONTH) + 1;
	}

	public static int getWeekday(Calendar c) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 for Sunday through
		// 6 for Saturday, the range getHeaderColor tests.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static int getLastDayOfMonth(Calendar c) {
		// Works on a clone so c is untouched. Moving to day 1 and stepping back one day lands on
		// the last day of the month before c's month, since adding zero months changes nothing;
		// for any day in March the result is 28 or 29.
		Calendar calendar = (Calendar) c.clone();
		calendar.set(Calendar.DATE, 1);

		calendar.add( Calendar.MONTH, 0);
		calendar.add(Calendar.DATE, -1);

		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getLastDayOfMonthAfterNext(Calendar c) {
		// From day 1, two months forward and one day back gives the last day of the month after
		// c's month; for a day in January the result is February's 28 or 29.
		Calendar calendar = (Calendar) c.clone();
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, 2);
		calendar.add(Calendar.DATE, -1);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getLastDayOfNextMonth(Calendar c){
		// One month forward and one day back gives the last day of c's own month; for a day in
		// April the result is 30.
		Calendar calendar = (Calendar) c.clone();
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, 1);
		calendar.add(Calendar.DATE, -1);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	public static int getLeadingBlanks(Calendar c, int month){
		// Computes 7 − ((month + DAY_OF_WEEK − 1) mod 7) and maps 7 to 0, so the result is 0 to 6
		// for non-negative input. E.g. month 3 with DAY_OF_WEEK 2 gives (3 + 2 − 1) mod 7 = 4, so
		// 3 blanks.
		int leadBlanks = 7 - ((month + c.get(Calendar.DAY_OF_WEEK) - 1) % 7);
		if (leadBlanks == 7)
		leadBlanks = 0;
		return leadBlanks;
	}

	public static String formatYearMonth(Calendar c)
	{
		// Formats the year followed by 년 and the one-based month followed by 월.
		return String.format("%1$s년 %2$s월", Integer.toString(c.get(Calendar.YEAR)),
				Integer.toString(c.get(Calendar.MONTH) + 1));
	}

	public static int getHeaderColor(int dow) {
		// Returns one of three fixed ARGB colors: one for dow 0, one for dow 6 and one for every
		// other value.
		return dow == 0 ? -1679264 : dow == 6 ? -12287547 : -11184811;
	}

	public static CalendarDayInfo findMatchingEntry(int day, int month, CalendarBase c) {
		CalendarDayInfo[] holidays = HolidayTable.holidays;
		// Only the first 16 entries of HolidayTable.holidays are checked, so the table must hold
		// at least that many. Kind 1 entries match a fixed month and day; kind 2 entries compare
		// c's DATE and DAY_OF_YEAR fields with the entry's month and day, then try isInRange.
		// Other kinds never match, and the first match wins.
		for (int i = 0; i < 16; i++) {
			if (holidays[i].getKind() == 1) {
				if (month == (holidays[i].getMonth()) && day == (holidays[i].getDay())) {
					return holidays[i];
				}
			} else if (holidays[i].getKind() == 2) {
				if (c.get(Calendar.DATE) == holidays[i].getMonth() && c.get(Calendar.DAY_OF_YEAR) == holidays[i].getDay()) {
					return holidays[i];
				}
				// isInRange may call update on c, so later entries are checked against the changed
				// calendar.
				if (isInRange(c, holidays[i])) {
					return holidays[i];
				}
			}
		}
		return null;
	}


	private static boolean isInRange(CalendarBase c, CalendarDayInfo holiday) {
		// Applies only when c's DATE field is 12 and its DAY_OF_YEAR is 29. It then calls update
		// on c with the next WEEK_OF_YEAR value, changing the caller's calendar, and returns true
		// unless the updated fields equal the entry's month and day.
		if (c.get(Calendar.DATE) == 12 && c.get(Calendar.DAY_OF_YEAR) == 29) {
			c.update(c.get(Calendar.WEEK_OF_YEAR) + 1);
			if (c.get(Calendar.DATE) == holiday.getMonth() && c.get(Calendar.DAY_OF_YEAR) == holiday.getDay()) {
				return false;
			}
			return true;
		}
		return false;
	}

	public static int darkenColor(int color) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		// Alpha is kept, and each channel is rescaled into 70 to 120 by where it sits between the
		// smallest and largest channel. E.g. (200, 100, 50): the range is 150, so red is 70 +
		// 50·150/150 = 120, green 70 + 2500/150 = 86 after integer division, and blue 70. A grey
		// input, with all channels equal, becomes (70, 70, 70).
		int midColor = Math.min(Math.min(red, green), blue);
		int maxColor = Math.max(Math.max(red, green), blue);
		if (maxColor - midColor > 0) {
			int dd = 50;
			red = 70 + dd * (red - midColor) / (maxColor - midColor);
			green = 70 + dd * (green - midColor) / (maxColor - midColor);
			blue = 70 + dd * (blue - midColor) / (maxColor - midColor);
		} else {
			red = 70;
			green = 70;
			blue = 70;
		}
		return Color.argb(alpha, red, green, blue);
	}

	public static Bitmap scaleBitmapToHeight(int imageHeight, Bitmap bitmap) {
		if (bitmap != null) {
			int bWidth = bitmap.getWidth();
			int bHeight = bitmap.getHeight();
			try {
				// Scales both sides by target height / height to keep the aspect ratio: 200×100 to
				// height 50 gives 100×50. If scaling runs out of memory the original bitmap is
				// returned; a null bitmap gives null.
				float rate =  (float) imageHeight / bHeight;
				int w = (int) (bWidth * rate);
				int h= (int) (bHeight * rate);
				return Bitmap.createScaledBitmap(bitmap, w, h, true);
			} catch (OutOfMemoryError e) {
				return bitmap;
			}
		}
		return null;
	}

	/**
	 * 얼라인 값의 방향 플래그(0x20000000, 0x40000000)를 제거하고,
	 * 현재 폭과 높이의 관계에 따라 0x10000000 플래그를 붙여 리턴한다.
	 * @param layout    대상 레이아웃
	 * @return 변환된 얼라인 값
	 */
	public static int getAlignFlags(MOMLUIFrameLayout layout) {
	    int aligns = layout.getAlignOption();
	    boolean currentWidthBiggerThanHeight = false;
	    // If both direction bits are set, only this first branch runs and 0x40000000 stays in the
	    // result; with neither set, the value is returned unchanged.
	    if ((aligns & 0x20000000) == 0x20000000) {
	        aligns = aligns & ~0x20000000;
	        currentWidthBiggerThanHeight = !(layout.ctrlLayoutValues[2] < layout.ctrlLayoutValues[3]);
	        // width가 height보다 작다면 0x10000000을 적용
	        if(!currentWidthBiggerThanHeight)
	            aligns = aligns | 0x10000000;
	    } else if ((aligns & 0x40000000) == 0x40000000) {
	        aligns = aligns & ~0x40000000;
	        currentWidthBiggerThanHeight = !(layout.ctrlLayoutValues[2] < layout.ctrlLayoutValues[3]);
	        // width가 height보다 작지 않다면 0x10000000을 적용
	        if(currentWidthBiggerThanHeight)
	            aligns = aligns | 0x10000000;
	    }
	    return aligns;
	}

	public static String stripLastSegment(String value) {
		int segmentSize;
		// Rebuilds every '.'-separated segment except the last and then drops the final dot:
		// "a.b.c" gives "a.b". StringTokenizer drops empty segments, so "a..b" gives "a"; with a
		// single segment the buffer stays empty and substring(0, -1) throws.
		StringTokenizer st = new StringTokenizer(value, ".");
		segmentSize = st.countTokens();
		StringBuilder strbuf = new StringBuilder();
		int i = 0;
		while (st.hasMoreTokens() && i < segmentSize - 1) {
			strbuf.append(st.nextToken() + ".");
			i++;
		}
		String str = strbuf.toString();
		return str.substring(0, str.length() - 1);
	}

	// ----------------------------------------------------------
	// 레이아웃 속성 support

	public static ArrayList extractDimensionRefs(String value) {
		ArrayList rst = new ArrayList();
		// Braces are removed and every operator and parenthesis becomes '^', the only split point;
		// pieces ending in .left, .top, .width, .height, .bottom or .right are kept. E.g.
		// "{btn.width}+10-(lbl.left*2)" becomes btn.width^10^^lbl.left^2^ and yields [btn.width,
		// lbl.left]. A '-' inside a name also splits it.
		value=value.replace("{", "");
		value=value.replace("}", "");
		String symbol="^";
		value=value.replace("+", "^");
		value=value.replace("-", "^");
		value=value.replace("*", "^");
		value=value.replace("/", "^");
		value=value.replace("%", "^");
		value=value.replace("(", "^");
		value=value.replace(")", "^");

		// The separator is escaped because ^ is a regex anchor.
		String[] vs = value.split("\\"+symbol);
		for (int i = 0; i < vs.length; i++) {
			vs[i] = vs[i].trim();
		}
		for (int i = 0; i < vs.length; i++) {
			Pattern p = Pattern.compile("([^\\s]+(\\.(left|top|width|height|bottom|right))$)");
			Matcher m = p.matcher(vs[i]);
			if (m.matches())
				rst.add(vs[i]);
		}
		return rst;
	}

	public static Drawable createRoundedBackground(float[] corners, String shape, int width, int height, float scale) {
		// Fills with a fixed translucent color; the named shape takes precedence, and the corner
		// radii are applied only when createShape returns null.
		PaintDrawable drawable = new PaintDrawable(Color.parseColor("#50696969"));
		Shape shapeObject=createShape(shape, width, height, scale);
		if(shapeObject==null)
			drawable.setCornerRadii(corners);
		else
			drawable.setShape(shapeObject);

		return drawable;
	}

	private static Shape createShape(String shapeText, int width, int height, float scale) {
		// A null shape text gives no shape, and callers then fall back to corner radii.
		if (shapeText == null) return null;
		// oval, circle and square match in any case, and the arrow, house and triangle families
		// are chosen by substring of the lower-cased text. Their builders compare the original
		// text exactly, so e.g. LeftArrow reaches createArrowShape and gets null. roundRect( and
		// polygon are case-sensitive prefixes, and any other text returns null.
		String lowerText = shapeText.toLowerCase(Locale.US);

		Shape shape = null;
		if (lowerText.equals("oval")) {
			shape = new OvalShape();
		} else if (lowerText.equals("circle")) {
			Path path = new Path();
			// The circle's diameter is the shorter side, centred in the box; integer halves mean a
			// 101×60 box gives centre (50, 30) and radius 30.
			int radius = Math.min(width, height) / 2;
			path.addCircle(width / 2, height / 2, radius, Path.Direction.CW);
			shape = new PathShape(path, width, height);
		} else if (lowerText.equals("square")) {
			Path path = new Path();
			// The square also takes the shorter side, centred: a 200×100 box gives the rectangle
			// (50,0)–(150,100).
			int size=Math.min(width, height);

			path.addRect(
					(width-size)/2, (height-size)/2,
					(width+size)/2, (height+size)/2, Path.Direction.CW);
			shape = new PathShape(path, width, height);
		} else if (lowerText.contains("arrow")) {
			shape = createArrowShape(shapeText, width, height);
		} else if (lowerText.contains("house")) {
			shape = createHouseShape(shapeText, width, height);
		} else if (lowerText.contains("triangle")) {
			shape = createTriangleShape(shapeText, width, height);
		} else if (shapeText.startsWith("roundRect(")) {

			int parenthesisPos = shapeText.indexOf(')');
			if (parenthesisPos > 0) {
				// 10 is the length of "roundRect(", so the text between the parentheses is passed
				// on; a closing parenthesis is required.
				shape = createRoundRectShape(shapeText.substring(10, parenthesisPos), scale);
			}
		} else if (shapeText.startsWith("polygon")) {
			int leftParenthesis = shapeText.indexOf('(');
			int rightParenthesis = shapeText.indexOf(')');

			if (leftParenthesis > 0 && rightParenthesis > 0 && leftParenthesis < rightParenthesis) {
				int i, l;
				String coordStr = shapeText.substring(leftParenthesis + 1, rightParenthesis);
				String[] coords = coordStr.split(",");

				l = coords.length;
				// Coordinates are percentages of the box. An even count of at least four values
				// gives x,y pairs; any other count gives no shape. E.g. polygon(0,0,100,0,50,100)
				// in a 200×100 box visits (0,0), (200,0) and (100,100), then returns to (0,0).
				if ((l % 2 == 0) && (l >= 4)) {
					Path path = new Path();
					float x, y;

					for (i = 0; i < l / 2; i++) {
						x = MOMLMisc.parseLenientFloat(coords[(i << 1)]);
						y = MOMLMisc.parseLenientFloat(coords[(i << 1) + 1]);

						x = 0 + x * width / 100;
						y = 0 + y * height / 100;

						if (i == 0) {
							path.moveTo(x, y);
						} else {
							path.lineTo(x, y);
						}
					}

					// 마지막에 첫번째 점과 연결되도록
					path.lineTo(
							0 + MOMLMisc.parseLenientFloat(coords[0]) * width / 100,
							0 + MOMLMisc.parseLenientFloat(coords[1]) * height / 100
					);

					shape = new PathShape(path, width, height);
				}
			}
		}

		return shape;
	}

	private static Shape createArrowShape(String shapeText, int width, int height) {
		Path path = new Path();
		float startx = 0;
		float starty = 0;
		float arrowHead;
		float arrowNeck;
		Shape shape = null;

		// Only the four exact direction names and plain "arrow" build a shape; any other text
		// returns null.
		if (shapeText.equals("leftArrow")) {
			// The head length is half the shorter side with integer division, and the shaft is
			// inset by 20% of the height at top and bottom. For leftArrow in 100×40: head 20,
			// inset 8, points (0,20), (20,40), (20,32), (100,32), (100,8), (20,8), (20,0) and back
			// to the tip.
			arrowHead = Math.min(height / 2, width / 2);
			arrowNeck = height * 0.2f;

			path.moveTo(startx, starty + height / 2);			// tip
			path.lineTo(startx + arrowHead, starty + height);
			path.lineTo(startx + arrowHead, starty + height - arrowNeck);
			path.lineTo(startx + width, starty + height - arrowNeck);
			path.lineTo(startx + width, starty + arrowNeck);
			path.lineTo(startx + arrowHead, starty + arrowNeck);
			path.lineTo(startx + arrowHead, starty);
			path.lineTo(startx, starty + height / 2);			// tip
			shape = new PathShape(path, width, height);
		} else if (shapeText.equals("rightArrow") || shapeText.equals("arrow")) {
			// Plain "arrow" gives this right-pointing variant, the left arrow mirrored in x.
			arrowHead = Math.min(height / 2, width / 2);
			arrowNeck = height * 0.2f;

			path.moveTo(startx + width, starty + height / 2);	// tip
			path.lineTo(startx + width - arrowHead, starty + height);
			path.lineTo(startx + width - arrowHead, starty + height - arrowNeck);
			path.lineTo(startx, starty + height - arrowNeck);
			path.lineTo(startx, starty + arrowNeck);
			path.lineTo(startx + width - arrowHead, starty + arrowNeck);
			path.lineTo(startx + width - arrowHead, starty);
			path.lineTo(startx + width, starty + height / 2);			// tip
			shape = new PathShape(path, width, height);
		} else if (shapeText.equals("upArrow")) {
			arrowHead = Math.min(height / 2, width / 2);
			// Vertical arrows inset the shaft by 20% of the width instead.
			arrowNeck = width * 0.2f;

			path.moveTo(startx + width / 2, starty);			// tip
			path.lineTo(startx + width, starty + arrowHead);
			path.lineTo(startx + width - arrowNeck, starty + arrowHead);
			path.lineTo(startx + width - arrowNeck, starty + height);
			path.lineTo(startx + arrowNeck, starty + height);
			path.lineTo(startx + arrowNeck, starty + arrowHead);
			path.lineTo(startx, starty + arrowHead);
			path.lineTo(startx + width / 2, starty);			// tip
			shape = new PathShape(path, width, height);
		} else if (shapeText.equals("downArrow")) {
			arrowHead = Math.min(height / 2, width / 2);
			arrowNeck = width * 0.2f;

			path.moveTo(startx + width / 2, starty + height);	// tip
			path.lineTo(startx + width, starty + height - arrowHead);
			path.lineTo(startx + width - arrowNeck, starty + height - arrowHead);
			path.lineTo(startx + width - arrowNeck, starty);
			path.lineTo(startx + arrowNeck, starty);
			path.lineTo(startx + arrowNeck, starty + height - arrowHead);
			path.lineTo(startx, starty + height - arrowHead);
			path.lineTo(startx + width / 2, starty + height);	// tip
			shape = new PathShape(path, width, height);
		}

		return shape;
	}

	private static Shape createHouseShape(String shapeText, int width, int height) {
		Path path = new Path();
		float startx = 0;
		float starty = 0;
		Shape shape = null;

		// A pentagon with its point at mid-left and the slanted edges spanning the left quarter of
		// the width.
		if (shapeText.equals("leftHouse")) {
			path.moveTo(startx+width/4, starty);
			path.lineTo(startx, starty+height/2);
			path.lineTo(startx+width/4, starty+height);
			path.lineTo(startx+width, starty+height);
			path.lineTo(startx+width, starty);

			shape = new PathShape(path, width, height);
		} else if (shapeText.equals("rightHouse")) {
			// No moveTo comes first, so the path starts at (0,0), the top-left corner, which is
			// also its last vertex; the point sits at mid-right and the slants span the right
			// quarter.
			path.lineTo(startx+width*0.75f, starty);
			path.lineTo(startx+width, starty+height/2);
			path.lineTo(startx+width*0.75f, starty+height);
			path.lineTo(startx, starty+height);
			path.lineTo(startx, starty);

			shape = new PathShape(path, width, height);
		} else if (shapeText.equals("upHouse") || shapeText.equals("house")) {
			// Plain "house" gives this upward variant: a peak at top centre with the roof
			// occupying the top quarter of the height.
			path.moveTo(startx+width/2, starty);
			path.lineTo(startx+width, starty+height/4);
			path.lineTo(startx+width, starty+height);
			path.lineTo(startx, starty+height);
			path.lineTo(startx, starty+height/4);
			path.lineTo(startx+width/2, starty);

			shape = new PathShape(path, width, height);
		} else if (shapeText.equals("downHouse")) {
			// Also starts at the implicit (0,0); the point sits at bottom centre and the slants
			// span the bottom quarter.
			path.lineTo(startx+width, starty);
			path.lineTo(startx+width, starty+height*0.75f);
			path.lineTo(startx+width/2, starty+height);
			path.lineTo(startx, starty+height*0.75f);
			path.lineTo(startx, starty);

			shape = new PathShape(path, width, height);
		}

		return shape;
	}

	private static Shape createTriangleShape(String shapeText, int width, int height) {
		Path path = new Path();
		float startx = 0;
		float starty = 0;
		Shape shape = null;

		if (shapeText.equals("leftTriangle")) {
			// Apex at mid-left, base along the right edge.
			path.moveTo(startx+width, starty);
			path.lineTo(startx, starty+height/2);
			path.lineTo(startx+width, starty+height);
			path.lineTo(startx+width, starty);

			shape = new PathShape(path, width, height);
		} else if (shapeText.equals("rightTriangle")) {
			// Starts at the implicit (0,0); apex at mid-right, base along the left edge.
			path.lineTo(startx+width, starty+height/2);
			path.lineTo(startx, starty+height);
			path.lineTo(startx, starty);

			shape = new PathShape(path, width, height);
		} else if (shapeText.equals("upTriangle") || shapeText.equals("triangle")) {
			// Plain "triangle" points up: apex at top centre, base along the bottom.
			path.moveTo(startx+width/2, starty);
			path.lineTo(startx+width, starty+height);
			path.lineTo(startx, starty+height);
			path.lineTo(startx+width/2, starty);

			shape = new PathShape(path, width, height);
		} else if (shapeText.equals("downTriangle")) {
			// Starts at (0,0); apex at bottom centre, base along the top edge.
			path.lineTo(startx+width, starty);
			path.lineTo(startx+width/2, starty+height);
			path.lineTo(startx, starty);

			shape = new PathShape(path, width, height);
		}

		return shape;
	}

	/**
	 * roundRect(10,10,10,10,20,20,20,20)      : TLx, TLy, TRx, TRy, BRx, BRy, BLx, BLy
	 * roundRect(10,20,30,40)                  : TL, TR, BR, BL (가로,세로 동일)
	 * roundRect(10,20)                        : 모든 모서리의 가로, 세로
	 * roundRect(5)                            : 모서리의 가로,세로 길이를 동일하게 설정
	 *
	 * @param cornersString 괄호 안의 값
	 * @param scale 배율
	 * @return 8개의 모서리 반지름 값 | null
	 */
	private static float[] parseCornerRadii(String cornersString, float scale) {
		// The eight values are x,y radius pairs for top-left, top-right, bottom-right and
		// bottom-left, the order RoundRectShape and setCornerRadii take. Each parsed number is
		// multiplied by scale, and counts other than 1, 2, 4 or 8 return null.
		float[] corners = new float[8];

		String[] tokens = cornersString.trim().split(",");

		float[] temp;
		if (tokens.length == 1) {
			// "roundRect(10)"
			float r = MOMLMisc.parseLenientFloat(tokens[0]) * scale;
			for (int i = 0; i < 8; ++i) {
				corners[i] = r;
			}
		} else if (tokens.length == 2) {
			// "roundRect(10,20)"
			temp = new float[] {
					MOMLMisc.parseLenientFloat(tokens[0]) * scale,
					MOMLMisc.parseLenientFloat(tokens[1]) * scale,
			};

			for (int i = 0; i < 8; ++i) {
				// Two values alternate x and y: "10,20" at scale 2 gives 20, 40 repeated four
				// times.
				corners[i] = temp[i % 2];
			}
		} else if (tokens.length == 4) {
			// "roundRect(10,20,30, 40)"
			temp = new float[] {
					MOMLMisc.parseLenientFloat(tokens[0]) * scale,
					MOMLMisc.parseLenientFloat(tokens[1]) * scale,
					MOMLMisc.parseLenientFloat(tokens[2]) * scale,
					MOMLMisc.parseLenientFloat(tokens[3]) * scale,
			};

			for (int i = 0; i < 8; ++i) {
				// Four values each fill both slots of one corner: "10,20,30,40" gives
				// 10,10,20,20,30,30,40,40 before scaling.
				corners[i] = temp[i / 2];
			}
		} else if (tokens.length == 8) {
			// "roundRect(10,20,30,40,50,60,70,80)"
			for (int i = 0; i < 8; ++i) {
				corners[i] = MOMLMisc.parseLenientFloat(tokens[i]) * scale;
			}
		} else {
			return null;
		}

		return corners;
	}

	private static Shape createRoundRectShape(String cornersString, float scale) {
		float[] corners;
		if ((corners = parseCornerRadii(cornersString, scale)) == null) return null;
		// With no inset or inner radii the shape is filled solid.
		return new RoundRectShape(corners, null, null);
	}

	public static void applyMaskFilter(String filterString, Drawable drawable) {
		if (filterString == null || drawable == null) return;

		MaskFilter filter = null;
		// Only the exact names emboss and blur are recognized; any other text leaves the drawable
		// untouched.
		if (filterString.equals("emboss")) {
			float[] direction = new float[] { 1, 1, 1 };
			float light = 0.5f;
			float specular = 1f;
			float blur = 1f;

			// Light comes from direction (1,1,1) with ambient 0.5, specular 1 and blur radius 1.
			filter = new EmbossMaskFilter(direction, light, specular, blur);
		} else if (filterString.equals("blur")) {
			int radius = 20;
			filter =  new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
		} else {
			return;
		}

		// The filter is set on the drawable's own Paint; drawables that are neither BitmapDrawable
		// nor PaintDrawable are left as they are.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmapDrawable.getPaint().setMaskFilter(filter);
		} else if (drawable instanceof PaintDrawable) {
			PaintDrawable paintDrawable = (PaintDrawable) drawable;
			paintDrawable.getPaint().setMaskFilter(filter);
		}
	}

	/**
	 * 테두리선을 그리는 Drawable을 만든다.
	 *
	 * @param strokeSpec [0]: 선 색상, [1]: 선 두께
	 * @param bg 모양 문자열
	 * @param corners 모서리 반지름
	 * @param width 폭
	 * @param height 높이
	 * @param scale 배율
	 * @return 테두리 Drawable | null
	 */
	public static Drawable createStrokeDrawable(int[] strokeSpec, String bg, float[] corners, int width, int height, float scale) {
		if (strokeSpec == null) return null;

		Shape shape = null;
		// bg must not be null; "rect" skips the shape lookup entirely.
		if (!bg.equals("rect")) {
			shape = createShape(bg, width, height, scale);
		}

		PaintDrawable resource = new PaintDrawable();

		// Draws an outline only, in color strokeSpec[0] with width strokeSpec[1] pixels;
		// anti-aliasing smooths curved edges.
		resource.getPaint().setAntiAlias(true);
		resource.getPaint().setColor(strokeSpec[0]);
		resource.getPaint().setStyle(Paint.Style.STROKE);
		resource.getPaint().setStrokeWidth(strokeSpec[1]);

		// A found shape is used. Without one, the corner radii give a rounded outline, and with no
		// radii either, setShape(null) leaves the drawable's plain rectangle.
		if (shape != null || corners== null) {
			resource.setShape(shape);
		} else {
			resource.setCornerRadii(corners);
		}

		return resource;
	}

	/**
	 * 선형 그레디언트 Drawable을 만든다. 색상은 '|'로 구분한다.
	 * @param gradString 그레디언트 지정 문자열
	 * @param bg 모양 문자열
	 * @param corners 모서리 반지름
	 * @param width 폭
	 * @param height 높이
	 * @param scale 배율
	 * @return 그레디언트 Drawable
	 */
	public static Drawable createLinearGradientDrawable(String gradString, String bg, float[] corners, int width, int height, float scale) {
		// Direction comes from option flags in gradString and colors from its '|'-separated parts.
		// The three branches differ only in shape: a shape= option in gradString first, then bg,
		// then the corner radii.
		int[] l = getGradientCoords(gradString, width, height);

		int[] colors = parseGradientColors(gradString);

		Shape shape;
		if ((shape = parseShapeParam(gradString, width, height, scale)) != null) {
			PaintDrawable drawable = new PaintDrawable();
			LinearGradient gradient = new LinearGradient(l[0], l[1], l[2], l[3], colors, null, Shader.TileMode.REPEAT);
			drawable.getPaint().setShader(gradient);
			drawable.setShape(shape);

			return drawable;
		} else if ((shape = createShape(bg, width, height, scale)) != null) {
			PaintDrawable drawable = new PaintDrawable();
			LinearGradient gradient = new LinearGradient(l[0], l[1], l[2], l[3], colors, null, Shader.TileMode.REPEAT);
			drawable.getPaint().setShader(gradient);
			drawable.setShape(shape);

			return drawable;
		} else {
			PaintDrawable drawable = new PaintDrawable();
			LinearGradient gradient = new LinearGradient(l[0], l[1], l[2], l[3], colors, null, Shader.TileMode.REPEAT);
			drawable.getPaint().setShader(gradient);
			drawable.setCornerRadii(corners);
			return drawable;
		}
	}

	public static Drawable createColorDrawable(String bgSpec, String bg, float[] corners, int width, int height, float scale) {
		if (bgSpec == null) return null;

		String val = bgSpec.trim();
		// At least one ':' is required. When the part after it contains '|', the search uses its
		// '|' pieces; otherwise it runs over all colon-separated parts, the leading one included.
		// The first piece MOMLColor accepts sets the fill, and if none is accepted the result is
		// null.
		String[] colors = val.split(":");

		if(colors.length < 2)
			return null;

		if (colors[1].contains("|")) {
			colors = colors[1].split("\\|");
		}

		PaintDrawable drawable = null;
		Shape shape;

		for (int i = 0; i < colors.length; i++) {
			if (MOMLColor.isColor(colors[i])) {
				drawable = new PaintDrawable(MOMLColor.parseColor(colors[i]));
				break;
			}
		}

		if (drawable == null) {
			return null;
		}

		// Same shape order as the gradient builder: a shape= option in bgSpec, then bg, then
		// corner radii.
		if ((shape = parseShapeParam(bgSpec, width, height, scale)) != null) {
			drawable.setShape(shape);
			return drawable;
		} else if ((shape = createShape(bg, width, height, scale)) != null) {
			drawable.setShape(shape);
			return drawable;
		} else {
			drawable.setCornerRadii(corners);
			return drawable;
		}
	}

	/**
	 * 이미지를 원하는 사이즈로 리사이징한 Drawable을 만든다.
	 *
	 * @param mContext MOML 컨텍스트
	 * @param bgSpec 이미지 지정 문자열
	 * @param fileBase 이미지 경로의 기준
	 * @param bg 모양 문자열
	 * @param corners 모서리 반지름
	 * @param width 폭
	 * @param height 높이
	 * @param scale 배율
	 * @return 이미지 Drawable | null
	 */
	public static Drawable createImageDrawable(MOMLContext mContext, String bgSpec, String fileBase, String bg, float[] corners, int width, int height, float scale) {
		if (bgSpec == null) return null;

		int imgUrlEndPos = 6;
		// The first six characters of bgSpec are skipped as its prefix; a shorter spec throws.
		String spec = bgSpec.substring(imgUrlEndPos, bgSpec.length());
		String url = spec;
		String[] filters = null;
		// With '|' present, the image name is the first piece, or the second when the first
		// contains shape. Every piece is also tried as a color-filter name later, and pieces that
		// name no filter are ignored.
		if (spec.contains("|")) {
			filters = spec.split("\\|");
			if (filters[0].contains("shape")) {
				url = filters[1];
			} else {
				url = filters[0];
			}
		}

		PaintDrawable drawable;
		Shape shape;
		// The name stripe uses the bundled pattern asset instead of a resource.
		if (url.equals("stripe")) {
			drawable = (PaintDrawable) createStripedDrawable(mContext.getMomlView().getContext(), width, height);
		} else {
			// Other names are resolved against fileBase and loaded through the context's resource
			// manager; if it returns no stream the result is null.
			InputStream is = mContext.getResourceManager().getResource(MOMLMisc.resolveUrl(fileBase, url));
			if (is == null) return null;
			Bitmap originalImage = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}
			// applyFilters returns null when no piece named a filter, and the unfiltered image is
			// then scaled instead.
			Bitmap filteredImage = applyFilters(filters, originalImage);
			Bitmap scaledImage;
			if (filteredImage == null) {
				// The image is stretched to exactly width × height, ignoring its aspect ratio, and
				// drawn through a CLAMP shader so the shape clips it.
				scaledImage = Bitmap.createScaledBitmap(originalImage, width, height, true);
			} else {
				scaledImage = Bitmap.createScaledBitmap(filteredImage, width, height, true);
			}

			drawable = new PaintDrawable();

			BitmapShader shader = new BitmapShader(scaledImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			drawable.getPaint().setShader(shader);
		}

		// Shape order: a shape= option in the spec, then bg, then corner radii.
		if ((shape = parseShapeParam(spec, width, height, scale)) != null) {
			drawable.setShape(shape);
			return drawable;
		} else if ((shape = createShape(bg, width, height, scale)) != null) {
			drawable.setShape(shape);
			return drawable;
		} else {
			drawable.setCornerRadii(corners);
			return drawable;
		}
	}

	/**
	 * 모양이 지정되지 않은 ShapeDrawable에 모양을 지정한다.
	 *
	 * @param drawable 대상 Drawable
	 * @param bg 모양 문자열
	 * @param width 폭
	 * @param height 높이
	 * @param scale 배율
	 */
	public static void applyShape(Drawable drawable, String bg, int width, int height, float scale) {
		if ((drawable instanceof ShapeDrawable) == false) {
			return;
		}

		ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
		// An existing shape is kept; only a shapeless ShapeDrawable, PaintDrawable included, gets
		// the shape built from bg, which may be null.
		if (shapeDrawable.getShape() != null) {
			return;
		}

		shapeDrawable.setShape(createShape(bg, width, height, scale));
	}

	public static void applyCornerRadii(Drawable drawable, float[] corners) {
		if ((drawable instanceof PaintDrawable) == false) {
			return;
		}

		PaintDrawable paintDrawable = (PaintDrawable) drawable;
		// Radii are applied only to a PaintDrawable that has no shape yet.
		if (paintDrawable.getShape() != null) {
			return;
		}

		paintDrawable.setCornerRadii(corners);
	}

	private static Bitmap applyFilters(String[] filters, Bitmap src) {
		if (filters == null || src == null) return null;

		Bitmap b = null;
		// Filters chain: each recognized name is applied to the output of the previous one,
		// starting from src, and unrecognized names are skipped. E.g. {photo.png, gray, sepia}
		// applies gray then sepia; the result is null when no name was recognized.
		for (String s : filters) {
			Bitmap r;
			if (b == null) {
				r = applyColorFilter(s, src);
			} else {
				r = applyColorFilter(s, b);
			}
			if (r != null) {
				b = r;
			}
		}

		return b;
	}

	public static Drawable createCircleDrawable(int height, String bg, float scale) {
		PaintDrawable drawable = new PaintDrawable();
		// The default radii leave the top corners square and round the bottom corners by 40 across
		// and 15 down.
		float[] radius = new float[] {0, 0, 0, 0, 40, 15, 40, 15};

		int parenthesisPos;
		float[] temp;
		if (bg.startsWith("roundRect(")) {
			if ((parenthesisPos = bg.indexOf(')')) > 0) {
				// A roundRect( spec in bg replaces only the first four values, the top-left and
				// top-right radii; parseCornerRadii returns eight values or null, so the bottom
				// corners keep their defaults.
				if ((temp = parseCornerRadii(bg.substring("roundRect(".length(), parenthesisPos), scale)) != null && temp.length == 8) {
					System.arraycopy(temp, 0, radius, 0, 4);
				}
			}
		}

		drawable.setShape(new HalfHeightRoundRectShape(radius));

		// White fades from alpha 0xa0 to 0x30 over the top half of the height, and REPEAT tiling
		// repeats this below it.
		LinearGradient gradient = new LinearGradient(
				0, 0, // (0,0) 시작점
				0, height / 2, // 높이의 절반 지점
				new int[] { 0xa0ffffff, 0x30ffffff },
				null,
				Shader.TileMode.REPEAT
		);

		drawable.getPaint().setShader(gradient);

		return drawable;
	}

	private static Drawable createStripedDrawable(Context context, int w, int h) {
		AssetManager am = context.getAssets();
		InputStream is = null;

		// The pattern is read from the application's assets; if opening fails the stream stays
		// null and decodeStream returns null.
		try {
			is = am.open("org_fenmevex_moml_framework/button/bg_pattern.png");
		} catch (IOException e) {
			// 리소스를 열지 못하면 is는 null로 남는다.
		}

		PaintDrawable drawable;

		Bitmap originalImage = BitmapFactory.decodeStream(is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		// The pattern is scaled, without filtering, only when it is smaller than the target in
		// either direction, and then to exactly w × h; a larger pattern is kept and clipped by the
		// CLAMP shader.
		if (originalImage.getWidth() < w || originalImage.getHeight() < h) {
			originalImage = Bitmap.createScaledBitmap(originalImage, w, h, false);
		}

		drawable = new PaintDrawable();

		// Set the Bitmap as the Shader of a Paint instance
		BitmapShader shader = new BitmapShader(originalImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		drawable.getPaint().setShader(shader);

		return drawable;
	}

	private static Shape parseShapeParam(String bg, int w, int h, float scale) {
		// Only the text after the first colon is searched, as in prefix:shape=oval; the shape
		// option's value is then handed to createShape.
		int colonPos = bg.indexOf(':');
		if (colonPos >= 0) {
			bg = bg.substring(colonPos + 1); // "shape=oval"
		}

		String shapeString = MOMLMisc.getOptionValue(bg, "shape", null);
		if (shapeString != null) {
			return createShape(shapeString, w, h, scale);
		} else {
			return null;
		}
	}

	private static int[] parseGradientColors(String bg) {
		String[] colorStrings = null;
		// split never returns null, and returns an empty array only for text made solely of '|'
		// characters. That case and a spec with no recognized color both fall back to
		// half-transparent white fading to fully transparent.
		colorStrings =  bg.trim().split("\\|");

		if(colorStrings == null || colorStrings.length == 0) {
			int[] result = new int[2];

			result[0] = Color.argb(127, 255, 255, 255);				// #7fffffff(반투명백색)
			result[1]= 0;

			return result;
		}

		int[] colors = new int[colorStrings.length];
		int k = 0;
		String colorString;
		// Non-color parts such as direction flags are skipped; the recognized colors are packed to
		// the front in order, then copied into an array of exactly k entries.
		for (int i = 0; i < colors.length; i++) {
			colorString = colorStrings[i];
			if (MOMLColor.isColor(colorString)) {
				colors[k++] = MOMLColor.parseColor(colorString);
			}
		}
		if (k == 0) {
			int[] result = new int[2];

			result[0] = Color.argb(127, 255, 255, 255);				// #7fffffff(반투명백색)
			result[1]= 0;

			return result;
		}


		int[] result = new int[k];
		System.arraycopy(colors, 0, result, 0, k);
		return result;
	}

	private static int[] getGradientCoords(String bg, int w, int h) {
		// Returns x0, y0, x1, y1 for LinearGradient. Flags are checked in the listed order and the
		// first true one wins; with none set the gradient runs top to bottom.
		if (MOMLMisc.isOptionTrue(bg, "tb")) { // 상에서 하로 변하는 그레디언트
			return new int[] { 0, 0, 0, h };
		} else if (MOMLMisc.isOptionTrue(bg, "bt")) { // 하에서 상으로
			return new int[] { 0, h, 0, 0 };
		} else if (MOMLMisc.isOptionTrue(bg, "lr")) { // 좌에서 우
			return new int[] { 0, 0, w, 0 };
		} else if (MOMLMisc.isOptionTrue(bg, "rl")) { // 우에서 좌
			return new int[] { w, 0, 0, 0 };
		} else if (MOMLMisc.isOptionTrue(bg, "ltrb")) { // 좌상에서 우하로 변하는 그레디언트
			return new int[] { 0, 0, w, h };
		} else if (MOMLMisc.isOptionTrue(bg, "lbrt")) { // 좌하에서 우상으로
			return new int[] { 0, h, w, 0 };
		} else if (MOMLMisc.isOptionTrue(bg, "rtlb")) { // 우상에서 좌하으로
			return new int[] { w, 0, 0, h };
		} else if (MOMLMisc.isOptionTrue(bg, "rblt")) { // 우하에서 좌상으로
			return new int[] { w, h, 0, 0 };
		} else { // default는 상에서 하로
			return new int[] { 0, 0, 0, h };
		}
	}

	/**
	 * 원본 Drawable을 지정한 크기와 모양의 PaintDrawable로 만든다.
	 *
	 * @param src 원본 Drawable
	 * @param corners 모서리 반지름
	 * @param bg 모양 문자열
	 * @param w 폭
	 * @param h 높이
	 * @param scale 배율
	 * @return 변환된 Drawable, 변환할 수 없으면 원본 | null
	 */
	public static Drawable createScaledDrawable(Drawable src, float[] corners, String bg, int w, int h, float scale) {
		// Returns null only when both sizes are non-positive; a single non-positive size still
		// proceeds.
		if (w <= 0 && h <= 0) return null;

		PaintDrawable drawable = null;

		if (src instanceof BitmapDrawable) {
			drawable = new PaintDrawable();

			BitmapDrawable bitmapDrawable = (BitmapDrawable) src;
			Bitmap bitmap= bitmapDrawable.getBitmap();
			// A bitmap is rescaled, without filtering, only when its size differs from w × h, and
			// is then drawn through a CLAMP shader.
			if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
			}

			// Set the Bitmap as the Shader of a Paint instance
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			drawable.getPaint().setShader(shader);
		} else if (src instanceof ColorDrawable) {
			// 16진수 컬러값(ffRRGGBB형식)로 생성한다.
			Bitmap dot = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			// A ColorDrawable's color is read by drawing it into a 1×1 bitmap and sampling that
			// pixel; its bounds are saved and put back so the source ends up unchanged.
			Rect r = new Rect();
			Canvas canvas = new Canvas(dot);
			r.set(src.getBounds());
			src.setBounds(0, 0, 1, 1);

			// Color값 얻기.
			src.draw(canvas);
			int resultColor = dot.getPixel(0, 0);
			src.setBounds(r);

			drawable = new PaintDrawable(resultColor);
		}

		// A shape from bg takes precedence; otherwise bounds of w × h and the corner radii give a
		// rounded rectangle.
		if (drawable != null) {
			Shape shape = createShape(bg, w, h, scale);
			if (shape == null) {
				drawable.setBounds(0, 0, w, h);
				drawable.setCornerRadii(corners);
			} else {
				drawable.setShape(shape);
			}
			return drawable;
		}

		// Drawables of any other type are returned as given.
		return src;
	}

	/**
	 * 지정한 색상 효과를 적용한 새 Bitmap을 만든다.
	 */
	private static Bitmap applyColorFilter(String filterString, Bitmap src) {
		if (filterString == null || src == null) return null;

		Paint paint = null;

		// Names must match exactly, blance included as written, and each sets up a fresh Paint
		// through ColorEffects; an unknown name returns null, which applyFilters skips.
		if (filterString.equals("blance")) {
			paint = new Paint();
			ColorEffects.applyBalance(paint);
		} else if (filterString.equals("colorful")) {
			paint = new Paint();
			ColorEffects.applyColorful(paint);
		} else if (filterString.equals("gray")) {
			paint = new Paint();
			ColorEffects.applyGray(paint);
		} else if (filterString.equals("lomo")) {
			paint = new Paint();
			ColorEffects.applyLomo(paint);
		} else if (filterString.equals("sepia")) {
			paint = new Paint();
			ColorEffects.applySepia(paint);
		} else if (filterString.equals("smooth")) {
			paint = new Paint();
			ColorEffects.applySmooth(paint);
		} else if (filterString.equals("vignette")) {
			paint = new Paint();
			ColorEffects.applyVignette(paint);
		} else if (filterString.equals("vintage")) {
			paint = new Paint();
			ColorEffects.applyVintage(paint);
		}

		if (paint == null) {
			return null;
		}

		// The source is drawn through the paint onto a new ARGB_8888 bitmap of the same size, and
		// src itself is only read.
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(dest);

		canvas.drawBitmap(src, 0, 0, paint);

		return dest;
	}

	/**
	 * 문자열 안의 단위 값(cm, mm, in, px, pt, sr)을 변환한다.
	 *
	 * @param src 원본 문자열
	 * @param dest 대상 레이아웃
	 * @param property 위치 속성 인덱스
	 * @return 변환된 문자열
	 */
	public static String convertUnitsToPixels(String src, MOMLUIFrameLayout dest, int property) {

		// "50%" is a percentage of the parent's width (even index) or height (odd index)
		Matcher percent = Pattern.compile("([0-9]*[.]?[0-9]+)%(?=\\s*([-+*/),]|$))").matcher(src);
		// Percentages are resolved first, and only when the layout has a parent: the lookahead
		// needs an operator, ')', ',' or the end after the %. With a parent width of 300 and an
		// even property, 50%+10px becomes 150.0+10px before unit conversion. Without a parent,
		// percentages are left as they are.
		if (dest.superView != null && percent.find()) {
			org.fenmevex.moml.framework.pub.core.CallContext parentCtx = new org.fenmevex.moml.framework.pub.core.CallContext(dest.superView);
			float parentSize = property % 2 == 0 ? dest.superView.getMOMLWidth(parentCtx) : dest.superView.getMOMLHeight(parentCtx);
			StringBuffer sb = new StringBuffer();
			do {
				percent.appendReplacement(sb, "" + (Float.parseFloat(percent.group(1)) * parentSize / 100));
			} while (percent.find());
			src = percent.appendTail(sb).toString();
		}

		// Each number with a unit suffix is replaced in place by convertUnit's result, so an
		// expression such as 2cm+10px keeps its operators and only its terms change.
		Pattern pattern = Pattern.compile("[0-9]*[.]?[0-9]+cm|[0-9]*[.]?[0-9]+mm|[0-9]*[.]?[0-9]+in|[0-9]*[.]?[0-9]+px|[0-9]*[.]?[0-9]+pt|[0-9]*[.]?[0-9]+sr");
		Matcher matcher = pattern.matcher(src);

		StringBuffer strMac = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(strMac, convertUnit(matcher.group().trim(), dest, property));
		}
		matcher.appendTail(strMac);

		return strMac.toString();

	}

	/**
	 * Position에 지정된 단위(cm, mm, in, px, pt, sr)를 변환
	 *
	 * @param value
	 *            데이터 값
	 * @param dest
	 *            대상 레이아웃
	 * @param property
	 *            위치 속성 인덱스 (짝수: 가로, 홀수: 세로)
	 * @return 변환된 값
	 */
	public static String convertUnit(String value, MOMLUIFrameLayout dest, int property) {
		String unit;
		String number;

		// Strings shorter than three characters cannot hold a number and a two-letter unit and are
		// returned unchanged; otherwise the last two characters are taken as the unit.
		if (value.length() < 3)
			return value;

		unit = value.substring(value.length() - 2, value.length());
		number = value.substring(0, value.length() - 2);

		// Physical units become device pixels through the axis DPI and are then divided by the
		// parent ratio for that axis; with a ratio of 2, 10px becomes 5.0.
		if (unit.equals("cm")) {
			return "" + (cmToPixels(number, dest.getMomlContext(), property) / getUnitScale(dest, property));
		} else if (unit.equals("mm")) {
			return "" + (mmToPixels(number, dest.getMomlContext(), property) / getUnitScale(dest, property));
		} else if (unit.equals("in")) {
			return "" + (inToPixels(number, dest.getMomlContext(), property) / getUnitScale(dest, property));
		} else if (unit.equals("px")) {
			return "" + (parsePixels(number) / getUnitScale(dest, property));
		} else if (unit.equals("pt")) {
			return "" + (ptToPixels(number, dest.getMomlContext(), property) / getUnitScale(dest, property));
		} else if (unit.equals("sr")) {
			// sr keeps proportions by favouring the smaller ratio. With width ratio 2 and height
			// ratio 1, 10sr on a horizontal property gives 10 × 1 / 2 = 5.0, while on a vertical
			// property the height ratio is the smaller and the number 10 is returned as is. When
			// reSize is set, both ratios are 1 and the result is 10.0.
			float widthRatio = getUnitScale(dest, 0);
			float heightRatio = getUnitScale(dest, 1);

			if (property % 2 == 0) {
				if (widthRatio < heightRatio) {
					return number;
				} else {
					return "" + (Float.parseFloat(number) * heightRatio / widthRatio);
				}
			} else {
				if (heightRatio < widthRatio) {
					return number;
				} else {
					return "" + (Float.parseFloat(number) * widthRatio / heightRatio);
				}
			}
		} else {
			// Any other suffix leaves the value unchanged.
			return value;
		}
	}

	private static float cmToInches(float inch) {
		return inch / 2.54f;
	}

	private static float mmToInches(float inch) {
		return inch / 25.4f;
	}

	/**
	 * There are 72 points to the inch.
	 */
	private static float ptToInches(float inch) {
		return inch / 72f;
	}

	public static float parseSizeValue(String str, MOMLUIFrameLayout dest) {

		// −1 signals that the validator rejected the text.
		float mReSize = -1.0f;

		if (ValueValidator.matchesKind(ValidationKind.SIZE, str)) {
			// The smaller of the parent width and height ratios is used so that sizes scale the
			// same in both directions.
			float momlScaleRatio = Math.min(dest.getParentWidthRatio(), dest.getParentHeightRatio());
			// A plain number is multiplied by that ratio: 12 with ratios 1.5 and 2 gives 18.0.
			// Unit strings go to convertToPixels, which uses the DPI of the smaller axis.
			if (str.contains("cm") || str.contains("mm") || str.contains("px") || str.contains("in") || str.contains("pt") || str.contains("sr")) {
				mReSize = convertToPixels(str, momlScaleRatio, dest.getMomlContext());
			} else {
				mReSize = Float.parseFloat(str) * momlScaleRatio; // font size
			}
		}

		return mReSize;
	}

	private static float convertToPixels(String val, float momlScaleRatio, MOMLContext mc) {
		String unit;
		String value;

		unit = val.substring(val.length() - 2, val.length());
		value = val.substring(0, val.length() - 2);

		if (unit.equals("cm")) {
			// Index 6 asks getScreenDpi for the smaller of the two axis DPIs. Unlike convertUnit,
			// px comes back unchanged, and only sr and plain numbers are multiplied by the ratio.
			return cmToPixels(value, mc, 6);
		} else if (unit.equals("mm")) {
			return mmToPixels(value, mc, 6);
		} else if (unit.equals("in")) {
			return inToPixels(value, mc, 6);
		} else if (unit.equals("px")) {
			return parsePixels(value);
		} else if (unit.equals("pt")) {
			return ptToPixels(value, mc, 6);
		} else if (unit.equals("sr")) {
			return Float.parseFloat(value) * momlScaleRatio;
		} else {
			return Float.parseFloat(val) * momlScaleRatio;
		}
	}

	private static float cmToPixels(String value, MOMLContext c, int property) {
		return cmToInches(Float.parseFloat(value)) * getScaledDpi(c, property);
	}

	private static float mmToPixels(String value, MOMLContext c, int property) {
		return mmToInches(Float.parseFloat(value)) * getScaledDpi(c, property);
	}

	private static float inToPixels(String value, MOMLContext c, int property) {
		return Float.parseFloat(value) * getScaledDpi(c, property);
	}

	private static float parsePixels(String value) {
		return Float.parseFloat(value);
	}

	private static float ptToPixels(String value, MOMLContext c, int property) {
		return ptToInches(Float.parseFloat(value)) * getScaledDpi(c, property);
	}

	/**
	 * reSize가 지정되지 않은 경우 property가 짝수면 부모 폭 비율, 홀수면 부모 높이 비율을 돌려준다.
	 *
	 * @param dest 대상 레이아웃
	 * @param property 위치 속성 인덱스
	 * @return 단위 비율
	 */
	private static float getUnitScale(MOMLUIFrameLayout dest, int property) {
		float unitScale;
		// When reSize is set, units are not divided by any parent ratio.
		if (dest.reSize == null) { // reSize가 지정되지 않은 경우
			if (property % 2 == 0) {
				unitScale = dest.getParentWidthRatio();
			} else {
				unitScale = dest.getParentHeightRatio();
			}
		} else { // reSize가 지정된 경우
			unitScale = 1;
		}

		return unitScale;
	}

	private static String[] getExpansionFiles(Context context, int mainVersion, int patchVersion) {
		String packageName = context.getPackageName();
		Vector<String> ret = new Vector<String>();
		// Runs only when external storage is mounted; otherwise the returned array is empty.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File root = Environment.getExternalStorageDirectory();
			File expPath = new File(root.toString() + "/Android/obb/" + packageName);

			if (expPath.exists()) {
				// The main file comes first and then the patch, each included only for a positive
				// version and when the file exists, named main.<version>.<package>.obb or
				// patch.<version>.<package>.obb under Android/obb/<package>.
				if (mainVersion > 0) {
					String strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
					File main = new File(strMainPath);
					if (main.isFile()) {
						ret.add(strMainPath);
					}
				}
				if (patchVersion > 0) {
					String strPatchPath = expPath + File.separator + "patch." + patchVersion + "." + packageName + ".obb";
					File patch = new File(strPatchPath);
					if (patch.isFile()) {
						ret.add(strPatchPath);
					}
				}
			}
		}

		String[] retArray = new String[ret.size()];
		ret.toArray(retArray);
		return retArray;
	}

	private static AssetFallback openArchives(String[] paths) throws IOException {
		AssetFallback archive = null;
		for (String path : paths) {
			// The first path opens the archive and later paths are added to it; with no paths the
			// result is null.
			if (archive == null) {
				archive = new AssetFallback(path);
			} else {
				archive.addArchive(path);
			}
		}

		return archive;
	}

	/**
	 * 확장 파일(obb)들을 열어 하나의 아카이브로 돌려준다.
	 */
	public static AssetFallback openExpansionArchive(Context context, int mainVersion, int patchVersion) throws IOException {
		// Returns null when no expansion file was found; errors while opening propagate as
		// IOException.
		String[] paths = getExpansionFiles(context, mainVersion, patchVersion);
		return openArchives(paths);
	}

}
