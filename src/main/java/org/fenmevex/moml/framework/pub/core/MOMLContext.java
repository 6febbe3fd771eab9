/*
 * Extends FrameworkContext with the bridge that native script code uses to find UI elements and
 * call functions on objects. callObjectFunctionForJni marks a UI element as being inside a script
 * call and then hands off to invokeObjectFunction. That method tries, in order, the object's own
 * callObjectFunction, a component callFunction when the API info maps the name, a reflected method
 * found by findMethod, and finally a set or get attribute fallback. Results travel in an Object
 * array of ResultCodes.COUNT slots that setRetValue fills. Failures are caught and recorded as
 * MomlError entries instead of being thrown.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.provider.Settings.Secure;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FrameworkContext;
import org.fenmevex.moml.core.framework.MethodCache;
import org.fenmevex.moml.core.framework.MomlHelper;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.MomlError;
import org.fenmevex.moml.core.framework.ResultCodes;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.UIFrameManager;
import org.fenmevex.moml.core.framework.ViewCore;
import org.fenmevex.moml.framework.pub.object.MOMLObjectComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLContext extends FrameworkContext {
	/**
	 * Simple name of the class that checkDevice loads at run time from the
	 * org.fenmevex.moml.framework.core package.
	 */
	private static String baseContextClassName = "MOMLContextBase";
	/**
	 * Kept so getResourceString can reach the resources and the package name.
	 */
	private Context context;
	
	@Override
	public UIFrameManager getUIManager() {
		return super.getUIManager();
	}

	@Override
	public MomlHelper getActionHistoryManager() {
		return super.getActionHistoryManager();
	}
	
	public MOMLContext(Context context, ViewCore viewCore) {
		super(context, viewCore);
		this.context = context;
	}

	/**
	 * Ids starting with "root" are looked up directly as element ids, and any other id is resolved
	 * relative to the call context. Any exception is printed and gives null, which
	 * ScriptInterpreter.target reports as an unknown object.
	 */
	public MOMLUIFrameLayout findByMOMLViewForJni(CallContext callContext, String id) {
		try {
			if (id.startsWith("root")) {
				return getUIManager().findElementById(id);
			} else {
				return getUIManager().resolveCallTarget(callContext, id, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Builds the object name used in error texts: a BaseObject's name, a UI frame layout as
	 * elementName(fullId), or else the Java class name.
	 */
	private static String resolveApiClass(Object obj) {
		if (obj instanceof BaseObject) {
			return ((BaseObject) obj).getName();
		} else if (obj instanceof MOMLUIFrameLayout) {
			MOMLUIFrameLayout base = (MOMLUIFrameLayout)obj;
			StringBuilder sb = new StringBuilder();
			sb.append(base.uiElement.getName()).append("(").append(base.getFullId()).append(")");
			return sb.toString();
		} else {
			return obj.getClass().getName();
		}
	}

	public static Object[] getParametersWithCallContext(MOMLContext context,
			CallContext cc, Object[] parameters) {
		// Prepends the call context. Example: [a, b] becomes [cc, a, b].
		Object[] newParameters = new Object[parameters.length + 1];
		newParameters[0] = cc;
		for (int i = 1; i < newParameters.length; ++i) {
			newParameters[i] = parameters[i - 1];
		}
		return newParameters;
	}
	
	/**
	 * Entry point for native callers; baseObject may be any object, and only UI elements get the
	 * call-type flag.
	 */
	public Object[] callObjectFunctionForJni(CallContext cc, Object baseObject, String fName, Object[] parameters, Object[] strParameters) {
		
		MOMLUIElement oldElement = null;
		if (baseObject instanceof MOMLUIElement) {
			oldElement = (MOMLUIElement)baseObject;
		}
		
		// Bit 1 is set only for the length of the call, and the earlier value is then restored.
		// invokeObjectFunction catches every exception, so the restore always runs.
		int callType = 0;
		if (oldElement != null) {
			callType = oldElement.getFunctionCallType();
			oldElement.setFunctionCallType(callType | MOMLUIElement.FUNCTION_CALLTYPE_SCRIPT);
		}
		
		Object[] result = invokeObjectFunction(cc, baseObject, fName, parameters, strParameters);
		
		if (oldElement != null) {
			oldElement.setFunctionCallType(callType);
		}
		return result;
	}

	private Object[] invokeObjectFunction(CallContext cc, Object baseObject,
			String fName, Object[] parameters, Object[] strParameters) {
		
		// Slot 0 starts at 0, and setRetValue fills the remaining slots on success.
		Object[] result = new Object[ResultCodes.COUNT];
		result[0] = 0;
		
		try {
			// Example: parameters [1, 2] with an empty strParameters array gives strParameters [1,
			// 2], so the lookups below by argument count see the real arguments.
			if (parameters != null && strParameters != null && parameters.length > 0 && strParameters.length == 0) {
				strParameters = new Object[parameters.length];
				for (int i = 0; i < parameters.length; ++i) {
					strParameters[i] = parameters[i];
				}
			}
			
			boolean callsSuperFunction = false;
			
			Class clazz = baseObject.getClass();
			// An object's own callObjectFunction is tried first. When it returns true, the
			// component API and reflection lookups are skipped.
			Method method = MethodCache.findMethod(clazz, null, "callObjectFunction", new Class[]{String.class, FunctionHandler.Return.class, Object[].class});
			if (method != null) {
				FunctionHandler.Return rtn = new FunctionHandler.Return();
				// The Boolean that the object's callObjectFunction returns decides whether
				// handling ends here. The Return holder's value is stored either way.
				callsSuperFunction = (Boolean) method.invoke(baseObject, fName, rtn, strParameters);
				setRetValue(result, rtn.value, parameters);
			}

			if (callsSuperFunction) {
				return result;
			}
			
			// Components are dispatched through callFunction only when their API info maps this
			// name and argument count to an internal function.
			if ((baseObject instanceof MOMLUIComponentWindow) || (baseObject instanceof MOMLObjectComponent)) {
				// The lookup is by name and argument count, so the same name with a different
				// count falls through to the reflection path below.
				if ((getComponentObjectApiInfo(baseObject).getInternalFuncName(fName, strParameters.length) != null)) {
					Object retValue = callFunctionOnObject(baseObject, fName, strParameters);
					setRetValue(result, retValue, parameters);
					return result;
				}
			}
			
			ObjectApiInfo apiInfo = getObjectApiInfo(baseObject);
			// A null method sends invokeResolvedMethod to the attribute fallback.
			Method functionMethod = findMethod(baseObject, fName, apiInfo, strParameters.length);
			// invokeResolvedMethod builds its own result array, which replaces the one prepared
			// above.
			result = invokeResolvedMethod(cc, baseObject, fName, parameters, strParameters, functionMethod);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	private Object[] invokeResolvedMethod(CallContext cc, Object baseObject, String fName, Object[] parameters,
			Object[] strParameters, Method functionMethod) {
		Object[] result = new Object[ResultCodes.COUNT];
		result[0] = 0;
		
		try {
			if (functionMethod != null) {
				Object retValue = null;
				// Methods that declare CallContext as their first parameter receive it prepended
				// to the script arguments.
				if (functionMethod.getParameterTypes().length > 0
						&& functionMethod.getParameterTypes()[0] == CallContext.class) {
					strParameters = getParametersWithCallContext(this, cc, strParameters);
				}

				// Conversion runs after the CallContext is prepended, so it covers the method's
				// full parameter list, including that first slot.
				Object[] convertedParameters = castParametersToProperTypes(functionMethod, strParameters);
				try {
					retValue = functionMethod.invoke(baseObject, convertedParameters);
				} catch (Exception e) {
					
					String errorMsg = e.getLocalizedMessage();
					// The error text falls back from the localized message, to the plain message,
					// to the cause.
					if (!MOMLMisc.isNotEmpty(errorMsg)) {
						errorMsg = e.getMessage();
					}
					if (!MOMLMisc.isNotEmpty(errorMsg)) {
						errorMsg = e.getCause().toString();
					}

					StringBuilder sb = new StringBuilder();
					// The message has the form "srcFileInfo: ApiClass.fName(N parameters)"
					// followed by a line "error: message". N counts the converted parameters, so a
					// prepended CallContext is included.
					sb.append(cc.getSrcFileInfo()).append(": ");
					String errorValue = sb.toString();
					errorValue += resolveApiClass(baseObject)+"."+fName+"("+convertedParameters.length+" parameters)\nerror: "+errorMsg;
					
					MomlError error = new MomlError("script.exceptionInFunction", errorValue);
					// The error manager is reached through MOMLContextManager by this context's
					// id.
					MOMLContextManager.getInstance().getMomlContext(getId()).getErrorManager().addError(error);
				}
				
				// When the invoked method threw, retValue is still null here, and null is what
				// gets stored.
				setRetValue(result, retValue, parameters);
			} else {
				// With no matching method, a set or get attribute fallback is tried. The
				// method-not-found error is reported only when that fallback also fails.
				if (!setOrGetAttribute(baseObject, fName, parameters, strParameters, result)) {
					StringBuilder sb = new StringBuilder();
					sb.append(cc.getSrcFileInfo()).append(": ");
					String errorValue = sb.toString();
					// Here N is the count of strParameters, since no CallContext was added on this
					// path.
					errorValue += resolveApiClass(baseObject)+"."+fName+"("+strParameters.length+" parameters)";
					
					MomlError error = new MomlError("script.methodNotFound",
							errorValue);
					MOMLContextManager.getInstance().getMomlContext(getId()).getErrorManager().addError(error);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Looks up callFunction(String, Object[]) on the object's class and passes the arguments that
	 * componentCastParametersToProperTypes builds for fName. Returns null when no such method
	 * exists or the call fails.
	 */
	private Object callFunctionOnObject(Object baseObject, String fName,
			Object[] strParameters) {
		Object retValue = null;
		
		try {
			Class clazz = baseObject.getClass();
			Method method = MethodCache.findMethod(clazz, null, "callFunction", new Class[]{String.class, Object[].class});
			if (method != null) {
				Object[] convertedParameters = componentCastParametersToProperTypes(method, strParameters, fName);
	
				retValue = method.invoke(baseObject, convertedParameters);
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();

			// The target exception carries the method's own failure. Its message is preferred,
			// with toString used when the message is null.
			Throwable targetException = e.getTargetException();
			String errorMsg = e.getMessage();
			if (targetException != null) {
				errorMsg = targetException.getMessage();
				if (errorMsg == null)
					errorMsg = targetException.toString();
			}
			String errorValue = "object: "+resolveApiClass(baseObject)+"."+fName+"("+strParameters.length+" parameters)";
			errorValue += "\nerror: "+errorMsg;
			MomlError apiError = new MomlError("script.exceptionInFunction", errorValue);
			MOMLContextManager.getInstance().getMomlContext(getId()).getErrorManager().addError(apiError);

		} catch (Exception e) {
			e.printStackTrace();

			String errorValue = "object: "+resolveApiClass(baseObject)+"."+fName+"("+strParameters.length+" parameters)";
			errorValue += "\nerror: "+e.getMessage();
			MomlError apiError = new MomlError("script.exceptionInFunction", errorValue);
			MOMLContextManager.getInstance().getMomlContext(getId()).getErrorManager().addError(apiError);
		}
		return retValue;
	}

	/**
	 * Returns true after storing the attribute method's value in result. The setter form needs one
	 * string argument and no parameters, and the getter form needs no arguments at all.
	 */
	private boolean setOrGetAttribute(Object baseObject, String fName,
			Object[] parameters, Object[] strParameters, Object[] result) {
		Class clazz = baseObject.getClass();
		Method method = null;
		
		try {
			// Example: setColor with one string argument becomes setAttrValue("color", value). A
			// name of exactly "set" throws on substring, and that is reported as an exception.
			if (fName.startsWith("set") && strParameters.length == 1
					&& parameters.length == 0) {
				method = MethodCache
						.findMethod(clazz, null, "setAttrValue", new Class[] {
								String.class, String.class });
			} else if (strParameters.length == 0 && parameters.length == 0) {
				// Getters pass the whole name unchanged to getAttrValue.
				method = MethodCache.findMethod(clazz, null, "getAttrValue", new Class[] { String.class });
			}
		} catch (Exception e) {
		}
		
		if (method != null) {
			try {
				Object value = null;
				// Reaching this point means one of the two lookups above matched, so this test
				// only has to tell the setter case from the getter case.
				if (fName.startsWith("set") && strParameters.length == 1) {
					StringBuilder sb = new StringBuilder();
					// Lowercases the fourth character with Locale.US and keeps the rest, so
					// setBackgroundColor gives backgroundColor.
					sb.append(fName.substring(3, 4).toLowerCase(Locale.US)).append(fName.substring(4, fName.length()));
					String propertyName = sb.toString();
					// The single argument is converted to String to match setAttrValue(String,
					// String).
					value = method.invoke(baseObject, propertyName, castParameter(String.class, strParameters[0]));
				} else {
					value = method.invoke(baseObject, fName);
				}
				
				setRetValue(result, value, parameters);
				return true;
			} catch (Exception e) {
				e.printStackTrace();

				String errorValue = "object: "+resolveApiClass(baseObject)+"."+fName+"("+strParameters.length+" parameters)";
				errorValue += "\nerror: "+e.getLocalizedMessage();

				MomlError apiError = new MomlError("script.exceptionInFunction", errorValue);
				MOMLContextManager.getInstance().getMomlContext(getId()).getErrorManager().addError(apiError);
			}
		}

		// False means no attribute method exists or the call failed.
		return false;
	}
	
	/**
	 * Returns the value that addError gives for the new error.
	 */
	public int nativeShowErrorMessage(String errId, String title, String detail) {
		MomlError error = new MomlError(errId, title, detail);
		return getErrorManager().addError(error);
	}
	
	public int setDeprecatedError(String oldErId, String detail) {
		return getErrorManager().addDeprecated(oldErId, detail);
	}
	
	/**
	 * The source location comes from the call context that ScriptEvaluator reports as current.
	 * With none, the detail is stored without a prefix.
	 */
	public void setError(String errId, String title, String detail) {
		String srcFileInfo = null;
		CallContext cc = ScriptEvaluator.getCurrentCallContext();
		if (cc != null) {
			srcFileInfo = cc.getSrcFileInfo();
		}
		this.setError(errId, title, detail, srcFileInfo);
	}
	
	public void setError(String errId, String title, String detail, String srcFileInfo) {
		// Prefixes the source location, giving "file: detail".
		if (MOMLMisc.isNotEmpty(srcFileInfo)) {
			StringBuilder sb = new StringBuilder();
			sb.append(srcFileInfo).append(": ");
			sb.append(detail);
			detail = sb.toString();
		}
		
		MomlError error= new MomlError(errId, title, detail);
		getErrorManager().addError(error);
	}
	
	public ResourceManager getResourceManager() {
		return getResFileManager();
	}
	
	/**
	 * Returns 2 when the base context class cannot be loaded, 1 when ANDROID_ID is in the list,
	 * and 0 otherwise, including when the ID is empty.
	 */
	public static int checkDevice(Context c) {
		// IDs are compared by exact string equality with the device's ANDROID_ID.
		final String[] VALID_DEVICE_IDS = {
						"fed2dcc4fdf466a8",	
						"afd406d9742c1fbe",	
						"1990a8ef706531b0",	
						"1b54b21b017f1e01",	
						"3b4b4bc755ad10c1",
						"270947fe55b7b358",	
						"7edb4fc98099eb8e",	
						"57bb359f871f13f",	
						"8b1aec2738ef861e",	
						"9774d56d682e549c",	
						"9a807bd67f3f7d21",	
						"c3d884c38321c993",	
						"d4fea2ea7f1d3fed",	
						"68bcc49fdfbd1987",
						"53cda7e00074feb6",
						"818c123d0338e4ca",
						"ec3ec3c978d641ad",
						"6964c92ca13f7b93",
		};
		
		Class clazz = null;
		try {
			StringBuilder sb = new StringBuilder();
			// The class is looked up by name, and any failure leaves clazz null.
			sb.append("org.fenmevex.moml.framework.core.").append(baseContextClassName);
			clazz = Class.forName(sb.toString());
		} catch(Exception e) {
		}
		
		if (clazz == null) {
			return 2;
		}
		
		String android_id = Secure.getString(c.getContentResolver(), Secure.ANDROID_ID);
		
		if (MOMLMisc.isNotEmpty(android_id)) {
			int i;
			for(i=0 ; i<VALID_DEVICE_IDS.length ; i++) {
				if (android_id.equals(VALID_DEVICE_IDS[i])) {
					return 1;
				}
			}
			return 0;	
		}
		
		return 0;
	}

	/**
	 * Static pass-through to FrameworkContext.findMethod, which invokeObjectFunction uses with the
	 * object's API info and argument count.
	 */
	public static Method findMethod(Object obj, String fName, ObjectApiInfo apiInfo, int paramCount) {
		return FrameworkContext.findMethod(obj, fName, apiInfo, paramCount);
	}

	public static Object[] castParametersToProperTypes(Method method, Object[] parameters) {
		return FrameworkContext.castParametersToProperTypes(method, parameters);
	}

	public String getResourceString(String name, String defValue) {
		try {
			// A missing name makes getIdentifier return 0, so getString throws and defValue is
			// returned.
			int stringId = context.getResources().getIdentifier(name, "string", context.getPackageName());
			return context.getResources().getString(stringId);
		} catch (Exception e) {
		}
		return defValue;
	}
}
