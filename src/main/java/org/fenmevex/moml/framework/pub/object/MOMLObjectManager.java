/*
 * Builds and holds the registry of named objects that a MOML context exposes, keyed by the name
 * each object reports. The constructor first adds fixed objects, then instantiates built-in
 * classes by reflection through their MOMLContext constructor. It also registers the database
 * object under extra aliases, stores itself on the context and finally calls the static init hooks
 * of optional modules. Lookups, additions and teardown all work on the same map.
 */
package org.fenmevex.moml.framework.pub.object;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.ContextElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLObjectManager  {

	/**
	 * Parallel to TYPE_SIGNATURE and indexed by the TYPE_ constants. String.class.toString() gives
	 * "class java.lang.String" and String[].class.toString() gives "class [Ljava.lang.String;".
	 */
	public static final String[] TYPE_DATAS = {
			String.class.toString(),
			"int",
			"long",
			"double",
			String[].class.toString(),
			"void"
	};

	/**
	 * JVM type descriptors in the same order, so TYPE_LONG, index 2, gives "J" here and "long" in
	 * TYPE_DATAS.
	 */
	public static final String[] TYPE_SIGNATURE = {
		"Ljava/lang/String;",
		"I",
		"J",
		"D",
		"[Ljava/lang/String;",
		"V"
	};

	public static final int TYPE_STRING = 0;
	public static final int TYPE_INT = 1;
	public static final int TYPE_LONG = 2;
	public static final int TYPE_DOUBLE = 3;
	public static final int TYPE_STRING_ARRAY = 4;
	public static final int TYPE_VOID = 5;
	/**
	 * Equals the length of both arrays above.
	 */
	public static final int TYPE_LENGHT = 6;
	
	/**
	 * Maps each name to its object; a later put under an existing name replaces the earlier entry.
	 */
	private HashMap objects = new HashMap();

	public final MOMLUserVariable userVariable;
	public final MOMLSaveVariable saveVariable;
	
	private final MOMLXpath xpath;
	private final ContextElement xml;
	private final MOMLApplication application;
	
	private MOMLContext context;

	/**
	 * Name is relative to this package. For example, "device.MOMLGpsDevice" becomes
	 * "org.fenmevex.moml.framework.pub.object.device.MOMLGpsDevice".
	 */
	private BaseObject registerPubObjectClass(String name) {
		return registerBaseObjectClass(null, "org.fenmevex.moml.framework.pub.object." + name);
	}

	/**
	 * Any failure is swallowed, such as a missing class, no MOMLContext constructor or a throwing
	 * constructor; if no instance was created, null is returned and nothing is registered. A
	 * non-empty objName replaces the default name before the object is stored under getName().
	 */
	public BaseObject registerBaseObjectClass(String objName ,String className) {
		BaseObject object = null;
		try {
			object = (BaseObject)Class.forName(className).getConstructor(MOMLContext.class).newInstance(context);
			if(MOMLMisc.isNotEmpty(objName)) {
				object.setName(objName);
			}
			String name = object.getName();
			objects.put(name, object);
		} catch (Exception e) {
		}
		return object;
	}
	
	/**
	 * Calls a static method that takes the context's MOMLView. Any reflection or invocation
	 * failure is ignored, so a class that cannot be loaded is skipped.
	 */
	private void invokeInitMethod(String className, String methodName) {
		try {
			Class.forName(className).getMethod(methodName, MOMLView.class).invoke(null, context.getMomlView());
		} catch (Exception e) {
		}
	}
	
	public MOMLObjectManager(MOMLContext context) {
		this.context = context;

		context.getId();

		application = new MOMLApplication(context);
		userVariable = new MOMLUserVariable();
		saveVariable = new MOMLSaveVariable(context);
		xpath = new MOMLXpath(context);
		xml = new ContextElement(context);
		
		// These three are stored under fixed keys; userVariable and saveVariable are kept only in
		// fields and never enter the map.
		objects.put("xpath", xpath);
		objects.put("xml", xml);
		objects.put("application", application);

		registerPubObjectClass("MOMLDevice");
		registerPubObjectClass("MOMLDate");
		registerPubObjectClass("MOMLString");
		registerPubObjectClass("MOMLAnimation");
		registerPubObjectClass("MOMLMedia");

		registerPubObjectClass("XmlProcessing");
		registerPubObjectClass("device.MOMLAccelerometerDevice");
		// Creates a second, separate accelerometer instance under this explicit name, besides the
		// one registered above under its own name.
		registerBaseObjectClass("device.accelerometor", "org.fenmevex.moml.framework.pub.object.device.MOMLAccelerometerDevice");
		registerPubObjectClass("device.MOMLBatteryDevice");
		registerPubObjectClass("device.MOMLScreenDevice");
		registerPubObjectClass("device.MOMLGsmUmtsDevice");
		registerPubObjectClass("device.MOMLLightDevice");
		registerPubObjectClass("device.MOMLProximityDevice");
		registerPubObjectClass("device.MOMLUSBDevice");
		registerPubObjectClass("device.MOMLBluetoothDevice");
		registerPubObjectClass("device.MOMLCompassDevice");
		registerPubObjectClass("device.MOMLCpuDevice");
		registerPubObjectClass("device.MOMLGpsDevice");
		registerPubObjectClass("device.MOMLOsDevice");
		registerPubObjectClass("device.MOMLWifiDevice");
		registerPubObjectClass("device.MOMLApkDevice");
		registerPubObjectClass("device.MOMLVibratorDevice");
		registerPubObjectClass("device.MOMLContactDevice");
		registerPubObjectClass("device.MOMLBeepDevice");
		registerPubObjectClass("device.MOMLNetworkStatus");
		registerPubObjectClass("device.MOMLNetwork");
		registerPubObjectClass("MOMLSound");
		registerPubObjectClass("MOMLAudioRecord");
		registerPubObjectClass("MOMLMath");
		registerPubObjectClass("File");
		registerPubObjectClass("MOMLRecorder");
		registerPubObjectClass("appLauncher.AppLauncher");
		registerPubObjectClass("http.Http");
		registerPubObjectClass("MOMLDateTimePicker");
		registerPubObjectClass("MOMLJson");
		registerPubObjectClass("MOMLBase64");
		registerPubObjectClass("Xslt");
		try {
			registerPubObjectClass("sns.MOMLTwitter");
		} catch (Exception e) {}

		// The database object is stored under its own name and also under "db" and "db.result",
		// all pointing at one instance.
		BaseObject dbobject = registerPubObjectClass("MOMLDBObject");
		objects.put("db", dbobject);
		objects.put("db.result", dbobject);

		// Set before the init hooks run, so the manager is already on the context while they
		// execute.
		context.objectManager = this;
		
		
		invokeInitMethod("org.fenmevex.moml.framework.pub.ui.chart.core.MOMLChart", "init");
		invokeInitMethod("org.fenmevex.moml.framework.dev.core.MOMLDev", "init");
		invokeInitMethod("org.fenmevex.moml.webkit.pub.core.MOMLWebKit", "init");
		
	}

	public Object findObject(String searchForName) {
		return objects.get(searchForName);
	}

	/**
	 * Each value is cast to BaseObject, so anything added through addObject must be one. An
	 * instance stored under several keys, like the database object, gets onDestroyObject once per
	 * key.
	 */
	public void onDestroyObjects() {
		Collection collection = objects.values();

		for (Iterator i = collection.iterator(); i.hasNext();) {
			BaseObject obj = (BaseObject)i.next();
			obj.onDestroyObject();
		}

	}

	/**
	 * HashMap.keySet is a live view: later additions show up in it, and removing a name from it
	 * removes that entry.
	 */
	public Set getObjectNames() {
		return objects.keySet();
	}

	/**
	 * Returns the object previously stored under that name, or null if there was none.
	 */
	public Object addObject(String objectName, Object object) {
		return objects.put(objectName, object);
	}

}
