/*
 * Holds one MOML runtime context. The constructor builds its managers and registers the context
 * with MOMLContextManager under its hash-code id, and the getters hand those managers out. Static
 * helpers carry calls into Java by reflection: findMethod locates a target method through
 * ObjectApiInfo and MethodCache, castParametersToProperTypes converts Double and String arguments
 * to that method's parameter types, and setRetValue writes a result into a funcInfo array. A
 * registry of named managers lets the WebKit event methods reach the object stored under
 * "webKitObjectManager" by reflection.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.LicenseManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLFuncManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.core.ResourceManager;
import org.fenmevex.moml.framework.pub.object.MOMLApplication;
import org.fenmevex.moml.framework.pub.object.MOMLObjectComponent;
import org.fenmevex.moml.framework.pub.object.MOMLObjectManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUISurfaceManager;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class FrameworkContext {
	private ViewCore momlViewInternal;
	private UIFrameManager uiManager;
	private MomlHelper actionHistoryManager;
 	private BusyCounter busyCounter;
	private ErrorManager errorManager;
	private RadioEventListener radioManager;
	public MOMLUISurfaceManager surfaceManager;
	private MOMLApplication applicationInfo;
	private ResourceManager resFileManager;
	private DeviceInfoManager deviceInfo;
	private ThemeRegistry themeManager;
	private ComponentManager componentManager;
	public MOMLFuncManager funcManager;
	public MOMLObjectManager objectManager;
 	private CookieHelper cookieManager;
	private MomlLog activityEventManager;
	private FontLoader fontManager;
	private LicenseManager licenseManager;
	private String contextId;
	private float resizeRatios[];
	/**
	 * Holds the managers added through registerManager, keyed by name; the WebKit methods look up
	 * the key "webKitObjectManager".
	 */
	private HashMap registeredManagers = new HashMap();
	
	static {
		try {
			// JNI Library
			System.loadLibrary("jni-moml");
			System.loadLibrary("jni-moml-libxml");			
		} catch (Throwable e) {
			// UnsatisfiedLinkError when the libraries are absent; the natives are also in Java.
			e.printStackTrace();
		}
	}
	
	/**
	 * This counter is static, so ids from getGeneratedId keep rising across all contexts. For
	 * baseId "btn" after two earlier calls, the result is "__btn3".
	 */
	private static int seq = 0;
 	public String getGeneratedId (String baseId) {
 		seq++;
 		StringBuilder sb = new StringBuilder ();
 		sb.append ("__");
 		sb.append (baseId);
   		sb.append (seq);
 		return sb.toString ();
 	}

 	/**
 	 * Both fields are set to the thread that runs the constructor, and new Handler() needs that
 	 * thread to have a Looper.
 	 */
 	public Handler mainUIHandler;
 	public Thread mainUIThread;
 	
	public FrameworkContext (Context context, ViewCore momlViewInt) {
		// The id is taken from hashCode before the device check, so getId works even when the
		// check returns early; in that case every manager field stays null.
		contextId = "" + hashCode ();
		if (MOMLContext.checkDevice (context) == 0) return;
		
		mainUIHandler = new Handler ();
		mainUIThread = Thread.currentThread ();
		
		momlViewInternal = momlViewInt;
		// The cast needs the runtime object to be a MOMLContext. The context is registered before
		// any manager is built, so each manager receives a context that is already registered.
		MOMLContext iContext = (MOMLContext) this;
		MOMLContextManager.getInstance().putMomlContext (contextId, iContext);

		uiManager = new UIFrameManager (iContext);
		
		actionHistoryManager = new MomlHelper (iContext);
		busyCounter = new BusyCounter ();
		errorManager = new ErrorManager (iContext);
		radioManager = new RadioEventListener ();
		
	    objectManager = new MOMLObjectManager (iContext);
		// objectManager must exist before this lookup, which asks it for the object named
		// "application".
		applicationInfo = (MOMLApplication) objectManager.findObject ("application");
		
	    resFileManager = new ResourceManager (iContext);
	    
	    themeManager = new ThemeRegistry ();
	    
		funcManager = new MOMLFuncManager (iContext);

		surfaceManager = new MOMLUISurfaceManager (iContext);
		activityEventManager = new MomlLog ();
		cookieManager = CookieHelper.getInstance (iContext);
		deviceInfo = new DeviceInfoManager (iContext);

		licenseManager = new LicenseManager(iContext);

		fontManager = new FontLoader(iContext);
		componentManager = new ComponentManager (iContext);
		
		initResizeRatios ();
	}

	/**
	 * Holds four scale factors, all 1.0 until setResizeRatios replaces the array.
	 */
	private void initResizeRatios () {
		this.resizeRatios = new float[4];
		this.resizeRatios [0] = 1.0f;
		this.resizeRatios [1] = 1.0f;
		this.resizeRatios [2] = 1.0f;
		this.resizeRatios [3] = 1.0f;
	}
	
	
	public String getId () {
		return contextId;
	}

	public MOMLView getMomlView () {
		return momlViewInternal.getView ();
	}

	public ViewCore getMomlViewInternal (){
		return momlViewInternal;
	}

	public UIFrameManager getUIManager () {
		return uiManager;
	}
	
	public ErrorManager getErrorManager () {
		return errorManager;
	}
	
	public RadioEventListener getRadioManager () {
		return radioManager;
	}
	
	/**
	 * Stores the caller's array itself, so later changes to that array show through
	 * getResizeRatios.
	 */
	public void setResizeRatios (float[] ratios) {
		this.resizeRatios = ratios;
	}
	

	public float[] getResizeRatios () {
		return this.resizeRatios;
	}

	public MOMLApplication getApplicationInfo (){
		return applicationInfo;
	}
	
	public ResourceManager getResFileManager () {
		return this.resFileManager;
	}
	
	public ThemeRegistry getThemeManager () {
		return this.themeManager;
	}
	
	public MOMLFuncManager getFuncManager  () {
		return this.funcManager;
	}
	
	public MomlHelper getActionHistoryManager () {
		return this.actionHistoryManager;
	}
	
	public BusyCounter getBusyCounter () {
		return this.busyCounter;
	}
	
	public DeviceInfoManager getDeviceInfo () {
		return this.deviceInfo;
	}

	public LicenseManager getLicenseManager () {
		return this.licenseManager;
	}

	public FontLoader getFontManager () {
		return this.fontManager;
	}
	
	public ComponentManager getComponentManager () {
		return this.componentManager;
	}
	
	/**
	 * With one index it picks value.get(i); with two it picks value.get(i).get(j), so {1, 0} takes
	 * element 0 of the list at index 1. Any other length leaves value unchanged. funcInfo[0] is
	 * always set to RESULT_OK, but the type name and value slots are written only for a non-null
	 * result.
	 */
	public static void setRetValue (Object[] funcInfo, Object value, Object[] indexIds) {
		if (1 == indexIds.length) {
			int index = ((Integer) indexIds [0]).intValue ();
			if (null != value)  value = ((ArrayList) value).get (index);
		} else if (2 == indexIds.length) {
			int index1 = ((Integer) indexIds [0]).intValue ();
			int index2 = ((Integer) indexIds [1]).intValue ();
			if (null != value)  {
				ArrayList list = (ArrayList) ((ArrayList) value).get (index1);
				if (null != list) {
					value = list.get (index2);
				}
			}
		}
		
		funcInfo [0] = ResultCodes.RESULT_OK;
		if (null != value) {
			funcInfo [ResultCodes.TYPE_NAME_INDEX] = value.getClass ().getName ();
			funcInfo [ResultCodes.VALUE_INDEX] = value;							
		}
	}

	/**
	 * Only these five primitive names count, so char, byte and short return false.
	 */
	private static boolean isPrimitiveType (Class className) {
		String primitiveClassName = className.getName ();
		if ((primitiveClassName.equals ("int")) ||
			(primitiveClassName.equals ("long")) ||
			(primitiveClassName.equals ("float")) ||
			(primitiveClassName.equals ("double")) ||
			(primitiveClassName.equals ("boolean")))
			return true;
		
		return false;
	}
	
	/**
	 * Converts an argument to the type reflection expects, matching by class name. A Double
	 * becomes a truncated int, long or float. For a boolean it is true only when its integer part
	 * is 1, so 1.9 also gives true. For a String, whole numbers drop the ".0": 3.0 gives "3" and
	 * 3.5 gives "3.5". A String argument is parsed with MOMLMisc.parseLenientDouble for numeric
	 * targets; for a boolean it is true when it reads "true" or parses to 1.0. Every other pair,
	 * such as a Double for java.lang.Integer, returns the argument unchanged.
	 */
	public static Object castParameter (Class parameterClass, Object parameter ) {
		String paramClass = parameterClass.getName ();
		if (null == parameter) {
			// A null argument becomes "" for a String parameter, false for a boolean, and a boxed
			// Integer 0 for any other primitive listed in isPrimitiveType.
			if (paramClass.equals ("java.lang.String")) return "";
			if (paramClass.equals ("boolean")) return Boolean.FALSE;
			if (isPrimitiveType (parameterClass)) return 0;
			
			return null;
		}
		
		String paramInstanceClass = parameter.getClass ().getName ();
		if (paramInstanceClass.equals ("java.lang.Double")) {
			if (paramClass.equals ("int")) {
				return new Integer (((Double) parameter).intValue ());
			} else if (paramClass.equals ("long")) {
				return new Long (((Double) parameter).longValue ());
			} else if (paramClass.equals ("float")) {
				return new Float (((Double) parameter).floatValue ());
			} else if (paramClass.equals ("double")) {
				return parameter;
			} else if  (paramClass.equals ("boolean")) {
				if (1 == ((Double) parameter).intValue ())
					return new Boolean (true);
				else
					return new Boolean (false);
			} else if (paramClass.equals ("java.lang.String")) {
				int intParam = ((Double) parameter).intValue ();
				if (intParam == ((Double) parameter).doubleValue ()) {
					return Integer.toString (intParam);
				} else {
					return parameter.toString ();
				}
			}
			
		} else if  ((paramInstanceClass.equals ("java.lang.String")) && (!paramClass.equals ("java.lang.String"))) {
			String paramStr = parameter.toString ();
			double param = MOMLMisc.parseLenientDouble (paramStr);
			
			if ((paramClass.equals ("int")) || (paramClass.equals ("java.lang.Integer"))) {
				return new Integer ((int) param);
			} else if ((paramClass.equals ("long")) || (paramClass.equals ("java.lang.Long"))) {
				return new Long ((long) param);
			} else if ((paramClass.equals ("float")) || (paramClass.equals ("java.lang.Float"))) {
				return new Float ((float) param);
			} else if ((paramClass.equals ("double")) || (paramClass.equals ("java.lang.Double"))) {
				return param;
			} else if (paramClass.equals ("boolean")) {
				if ((paramStr.equals ("true")) ||
					(param == 1.0)) {
					return new Boolean (true);
				} else {
					return new Boolean (false);
				}
			}
		}

		return parameter;
	}
	
	/**
	 * Returns null for a null method or array. A method that takes a single Object[] receives the
	 * whole array as its one argument, and a count mismatch returns the arguments unconverted.
	 * Otherwise each element is replaced in the given array, which is then returned.
	 */
	public static Object[] castParametersToProperTypes (Method method, Object[] params) {
		if ((null == method) || (null == params)) return null;
		
		Class[] paramClasses = method.getParameterTypes (); 
		if (isVariableMethod (method)) {
			return new Object[] {params};
		} else if (paramClasses.length != params.length) {
			return params;
		}

		for (int i = 0; i < params.length; i++) {
			params[i] = FrameworkContext.castParameter (paramClasses [i], params [i]);
		}
		
		return params;
	}
	
	/**
	 * Returns {intId, copy}, where copy is a new array holding the same argument references
	 * without conversion.
	 */
	public static Object[] componentCastParametersToProperTypes (Method method, Object[] params, String intId) {
		method.getParameterTypes(); 
		
		Object[] castedParams = new Object[params.length];
		for(int i = 0; i < params.length;i++){
				castedParams[i] = params[i];
		}
		return new Object[] {intId, castedParams};
	}
	/**
	 * True only for exactly one parameter of type Object[], whose JVM name is
	 * "[Ljava.lang.Object;".
	 */
	public static boolean isVariableMethod (Method method) {
		Class[] paramClasses = method.getParameterTypes ();
		if ((1 == paramClasses.length) && (paramClasses [0].getName ().equals ("[Ljava.lang.Object;")))
			return true;
		
		return false;
	}
	
	/**
	 * Checks the cache first: the MethodCache wait sentinel yields null, and any other cached
	 * method is returned. On a miss it asks objectApiInfo for the internal name and scans declared
	 * methods from the object's class up through its superclasses. A match is either variadic or
	 * has argNum parameters, plus one when the first parameter is CallContext, so argNum 2 matches
	 * (CallContext, String, int). The result, null included, is passed to cacheMethod; with no
	 * objectApiInfo nothing is scanned.
	 */
	public static Method findMethod (Object obj, String methodName, ObjectApiInfo objectApiInfo, int argNum) {
		Class clazz = obj.getClass ();

		Method method = MethodCache.getCachedMethod (clazz, methodName, argNum);
		if (method == MethodCache.getWaitMethod()) return null;
		if (null != method) {
			return method;
		}

		try {
			if (null != objectApiInfo) {
				String internalFuncName = objectApiInfo.getInternalFuncName (methodName, argNum);
				Class currentClazz = clazz;
				Class rootClass = FrameworkContext.resolveApiClass (obj);
				while ((null != currentClazz) && (null == method)) {
					Method methods[] = currentClazz.getDeclaredMethods ();
					
					for (int i = 0, len = methods.length; i < len; i++) {
						if (methods [i].getName ().equals (internalFuncName)) {
							if (FrameworkContext.isVariableMethod (methods [i])) {
								method = methods [i];
								break;
							} else {
								int paramNum = argNum;
								Class[] paramTypes = methods [i].getParameterTypes ();
								if (0 < paramTypes.length) {
									if (paramTypes [0] == CallContext.class) paramNum++;
								}
								
								if (paramTypes.length != paramNum) continue;
								
								method = methods [i];
								break;
							}
						}
					}

					// The root class's own methods are scanned before the walk stops, so its
					// superclasses are never searched. When rootClass is null, the walk runs to
					// the top of the hierarchy.
					if (currentClazz == rootClass) {
						currentClazz = null;
						break;
					}
					
					currentClazz = currentClazz.getSuperclass ();
				}
			}
		} catch (Exception e) {
			// A reflection failure ends the search with whatever method was found so far, and that
			// result is still cached.
			e.printStackTrace ();
		}

		MethodCache.cacheMethod (clazz, methodName, argNum, method);
		return method;
	}

	public static ObjectApiInfo getComponentObjectApiInfo (Object obj) {
		return invokeApiInfoGetter (obj, "getComponentObjectApiInfo");
	}

	public static ObjectApiInfo getObjectApiInfo (Object obj) {
		return invokeApiInfoGetter (obj, "getObjectApiInfo");
	}

	/**
	 * Needs a resolvable root class and a no-argument method named methodName between the object's
	 * class and that root. MOMLUIComponentWindow and MOMLObjectComponent instances are called on
	 * the object itself; any other object's getter is invoked with a null receiver, as a static
	 * method. The three caught reflection errors are printed and give null.
	 */
	private static ObjectApiInfo invokeApiInfoGetter (Object obj, String methodName) {
		if (null == obj) return null;

		Class clazz = obj.getClass ();
		Class rootClass = null;
		if (null == (rootClass = FrameworkContext.resolveApiClass (obj))) return null;

		Method method = MethodCache.findMethod (clazz, rootClass, methodName, new Class[] {});
		if (null == method) return null;

		Object result = null;
		try {
			if ((obj instanceof MOMLUIComponentWindow) || (obj instanceof MOMLObjectComponent)) {
				result = method.invoke (obj);
			} else {
				result = method.invoke (null);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace ();
		} catch (IllegalAccessException e) {
			e.printStackTrace ();
		} catch (InvocationTargetException e) {
			e.printStackTrace ();
		}

		return (ObjectApiInfo) result;
	}

	/**
	 * MOMLUIFrameLayout is tested first, so it wins for an object that matches both. Anything else
	 * yields null, which makes the ApiInfo getters return null.
	 */
	private static Class resolveApiClass (Object obj) {
		if (obj instanceof MOMLUIFrameLayout) {
			return MOMLUIFrameLayout.class;
		} else if (obj instanceof org.fenmevex.moml.core.framework.BaseObject) {
			return org.fenmevex.moml.core.framework.BaseObject.class;
		}
		return null;
	}

	public MOMLObjectManager getObjectManager () {
		return this.objectManager;
	}

	public MomlLog getActivityEventManager () {
		return this.activityEventManager;
	}

	/**
	 * A second put with the same key replaces the earlier manager.
	 */
	public void registerManager (String key, Object manager) {
		registeredManagers.put (key, manager);
	}

	public void unregisterManager (String key) {
		registeredManagers.remove (key);
	}

	/**
	 * Does nothing when no "webKitObjectManager" is registered. The three-String method is looked
	 * up with no root class, and any failure is printed, not thrown.
	 */
	public void addEventListenerToWebKit (String eventId, String target, String callback) {
		Object webKitObjectManager = null;
		if (null != (webKitObjectManager = registeredManagers.get ("webKitObjectManager"))) {
			try {
				Method method = MethodCache.findMethod (webKitObjectManager.getClass (), null, "addEventListener", new Class[] {String.class, String.class, String.class});
				method.invoke (webKitObjectManager, eventId, target, callback);
			} catch (Exception e) {
				e.printStackTrace ();
			}
		}
 	}

	public void removeEventListenerFromWebKit (String eventId, String target, String callback) {
		Object webKitObjectManager = null;
		if (null != (webKitObjectManager = registeredManagers.get ("webKitObjectManager"))) {
			try {
				Method method = MethodCache.findMethod (webKitObjectManager.getClass (), null, "removeEventListener", new Class[] {String.class, String.class, String.class});
				method.invoke (webKitObjectManager, eventId, target, callback);
			} catch (Exception e) {
				e.printStackTrace ();
			}
		}
	}

	/**
	 * Returns false when no manager is registered or when the lookup or the call fails; otherwise
	 * it returns the Boolean from the manager's dispatchEvent.
	 */
	public boolean dispatchEventToWebKit (String eventId, String source, ArrayList params) {
		Object webKitObjectManager = null;
		boolean consumed = false;
		if (null != (webKitObjectManager = registeredManagers.get ("webKitObjectManager"))) {
			try {
				Method method = MethodCache.findMethod (webKitObjectManager.getClass(), null, "dispatchEvent", new Class[] {String.class, String.class, ArrayList.class});
				consumed = ((Boolean) method.invoke (webKitObjectManager, eventId, source, params)).booleanValue ();
			} catch (Exception e) {
				e.printStackTrace ();
			}
		}

		return consumed;
	}

	public CookieHelper getCookieManager () {
		return this.cookieManager;
	}
}
