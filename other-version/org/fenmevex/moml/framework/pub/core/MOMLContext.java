/*
 * Runs script-to-Java calls for one MOML process context and records failures as errors instead of
 * throwing. A call from native code goes through callObjectFunctionForJni into
 * invokeObjectFunction, which tries these in order: the object's own callObjectFunction
 * dispatcher, a component's callFunction, a method found by name and argument count, and finally
 * setAttrValue/getAttrValue. Every path fills a return array whose slot 0 starts as 0 and is
 * filled by setRetValue. Failures are added to the error manager of the context that
 * MOMLContextManager registers under this context's id. The rest of the class holds error helpers,
 * layout-update posting, resource-string lookup and a device check.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.fenmevex.moml.core.framework.BaseMOMLContext;
import org.fenmevex.moml.core.framework.ElementLoader;
import org.fenmevex.moml.core.framework.LayoutFlags;
import org.fenmevex.moml.core.framework.LayoutUpdater;
import org.fenmevex.moml.core.framework.MOMLControl;
import org.fenmevex.moml.core.framework.MOMLErrorInfo;
import org.fenmevex.moml.core.framework.MOMLObject2;
import org.fenmevex.moml.core.framework.MOMLUIManager;
import org.fenmevex.moml.core.framework.ReflectionUtil;
import org.fenmevex.moml.core.framework.ResourceCleaner;
import org.fenmevex.moml.core.framework.ScriptConstants;
import org.fenmevex.moml.framework.pub.object.MOMLObjectComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/***
 * <p>MOML프로세스 정보. 프로세스 영역 묶기 위해 내부에서만사용</p>
 */
public class MOMLContext extends BaseMOMLContext {
	/**
	 * Joined to a package prefix in checkDevice to name the class that must be loadable.
	 */
	private static String baseClassName="MOMLContextBase";
	/**
	 * Kept separately so getResourceString can resolve string resources by name against this
	 * package.
	 */
	private Context androidContext;

	public MOMLContext(Context context, ResourceCleaner resourceCleaner) {
		super(context, resourceCleaner);
		this.androidContext = context;
	}

	/**
	 * Ids starting with "root" are looked up among the UI manager's root frames; any other id goes
	 * to MOMLUIManager.findFrame. Any exception is printed and gives null.
	 */
	public MOMLUIFrameLayout findByMOMLViewForJni(CallContext callContext, String frameId)
	{
		try {
			if (frameId.startsWith("root"))
				return getUIManager().findRootFrame(frameId);
			else
				return MOMLUIManager.findFrame(callContext, frameId, false);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}		
		return null;
	}

	/**
	 * Builds the object label used in error messages: a MOMLObject2's name, a frame's element name
	 * followed by its full id in parentheses, or else the Java class name.
	 */
	private static String describeObject(Object obj) {
		if (obj instanceof MOMLObject2) {
			return ((MOMLObject2)obj).getName();
		}
		
		if (obj instanceof MOMLUIFrameLayout) {
			MOMLUIFrameLayout uiElement = (MOMLUIFrameLayout)obj;
			return uiElement.uiElement.getName() + "(" + uiElement.getFullId() + ")";
		}
		
		return obj.getClass().getName();
	}
	
	/**
	 * 매개변수 검사함수호출용. CallContext 매개변수 있는 함수일경우 사용을위해 맨앞에 CallContext를 매개변수로 밀어줌
	 * 
	 * @param context
	 * @param callContext
	 * @param parameters
	 * @return 파라메터목록
	 */
	public static Object[] getParametersWithCallContext(MOMLContext context, CallContext callContext, Object[] parameters) {
		// Copies the parameters one slot to the right, with the call context first, e.g. {a, b}
		// becomes {callContext, a, b}.
		Object[] newParams = new Object[parameters.length + 1];
		newParams[0] = callContext;
		
		for (int i = 1; i < newParams.length; i++) {
			newParams[i] = parameters[i - 1];
		}
		
		return newParams;
	}
	
	/**
	 * Bit 1 of the control's function call type is set only for the duration of this call, and the
	 * saved value is written back afterwards. Objects that are not MOMLControl are invoked
	 * unchanged.
	 */
	public Object[] callObjectFunctionForJni(CallContext callContext, Object obj, String funcName, Object[] paramValues, Object[] params)
	{
		MOMLControl ctrl = null;

		int functionCallType = 0;
		
		if (obj instanceof MOMLControl) {
			ctrl = (MOMLControl)obj;
		}

		if (ctrl != null) {
			functionCallType = ctrl.getFunctionCallType();
			ctrl.setFunctionCallType(functionCallType | 1);
		}

		Object[] retParams = invokeObjectFunction(callContext, obj, funcName, paramValues, params);

		if (ctrl != null) {
			ctrl.setFunctionCallType(functionCallType);
		}

		return retParams;
	}	

	/**
	 * 오브젝트의 전달받은 함수를 파라메터와 함께 호출한다.
	 * 
	 * @param callContext 녹화된 전역정보
	 * @param obj 함수를 호출할 객체
	 * @param funcName 함수이름
	 * @param paramValues 파라메터 값(callcontext)
	 * @param params 파라메터 값 배열
	 * @return 파라메터 리턴 배열. 첫번째는 Return value.
	 */
	private Object[] invokeObjectFunction(CallContext callContext, Object obj, String funcName, Object[] paramValues, Object[] params) {
		// Slot 0 holds the return value and defaults to 0, so a failed call still returns a full
		// array.
		Object[] retParams = new Object[ScriptConstants.RETURN_ARRAY_SIZE];
		retParams[0] = 0;

		try {
			
			//호출전에 전역정보 먼저 복사 선행 하기
			if (paramValues != null && params != null)
			{
				// When the script supplied values only through paramValues, they are copied into
				// params so that the argument-count lookups below see them, e.g. paramValues {5}
				// with params {} makes params {5}.
				if(paramValues.length>0 && params.length == 0)
				{
					params = new Object[paramValues.length];
					for(int i = 0; i < paramValues.length; i++)
					{
						params[i]=paramValues[i];
					}
				}
			}
								
			// If the object has callObjectFunction(String, Return, Object[]) and it returns true,
			// the value it put in Return is the result and no other lookup is done.
			boolean bSuccessed = false;
			
			//
			// callObjectFunction를 우선적으로 호출, 처리되었으면 invokeMethod 처리 안함
			//
			Method method = ReflectionUtil.getMethod(obj.getClass(), null, "callObjectFunction", 
					new Class[] { String.class, FunctionHandler.Return.class, Object[].class });
			if (method != null) {
				
				FunctionHandler.Return result = new FunctionHandler.Return();
				bSuccessed = (Boolean) method.invoke(obj, funcName, result, params);
				
				setRetValue(retParams, result.value, paramValues);
			}
			
			if (bSuccessed) {
				return retParams;
			}
				
			ObjectApiInfo apiInfo = getObjectApiInfo(obj);
			
			// Components go through callFunction only if their API info maps this name and
			// argument count to an internal function; otherwise they fall through to method lookup
			// like any other object.
			if (obj instanceof MOMLUIComponentWindow || obj instanceof MOMLObjectComponent) {
				
				String internalFunction = apiInfo.getInternalFuncName(funcName, params.length);
				if (internalFunction != null) {
			
					Object retValue = callComponentFunction(obj, funcName, params);
					setRetValue(retParams, retValue, paramValues);
					return retParams;
				}				
			}
																															  
			// A null method here is allowed: invokeMethod then tries attribute access.
			Method foundMethod = findMethod(obj, funcName, apiInfo, params.length);
			return invokeMethod(callContext, obj, funcName, paramValues, params, foundMethod);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return retParams;
	}

	/**
	 * 오브젝트의 전달받은 함수(retMethod)를 파라메터와 함께 호출한다. 실패시 attribute 함수로 처리한다.
	 * 
	 * @param callContext 녹화된 전역정보
	 * @param obj 함수를 호출할 객체
	 * @param funcName 함수이름
	 * @param paramValues 파라메터 값(callcontext)
	 * @param params 파라메터 값 배열
	 * @param retMethod 호출할 함수
	 * @return 파라메터 리턴 배열. 첫번째는 Return value.
	 */
	private Object[] invokeMethod(CallContext callContext, Object obj, String funcName, Object[] paramValues, Object[] params, Method retMethod) {
		Object methodRet = null;
		Object[] retParams = new Object[ScriptConstants.RETURN_ARRAY_SIZE];
		retParams[0] = 0;

		try {			
			if (retMethod != null) {
				
				// Methods whose first parameter is CallContext receive it ahead of the script
				// arguments.
				if (retMethod.getParameterTypes().length > 0 && retMethod.getParameterTypes()[0] == CallContext.class) {
					params = MOMLContext.getParametersWithCallContext(this, callContext, params);
				}

				Object[] castParams = castParametersToProperTypes(retMethod, params);
			
				// An exception from the target is recorded as script.exceptionInFunction and is
				// not rethrown, so methodRet stays null and that null is what setRetValue
				// receives.
				try {
					methodRet = retMethod.invoke(obj, castParams);
				} catch (Exception e) {
					String errmsg = callContext.getSrcFileInfo() + ": " + describeObject(obj) + "." + funcName + "(" + castParams.length + " parameters)\nerror: " + e.getLocalizedMessage();
					
					//
					//Note: 에러등록용도.
					//
					MOMLErrorInfo onErrInfo = new MOMLErrorInfo("script.exceptionInFunction", errmsg);
					MOMLContext mc = MOMLContextManager.getInstance().getMomlContext(getId());
					mc.getErrorManager().addError(onErrInfo);
				}

				setRetValue(retParams, methodRet, paramValues);
			} else if (tryAttributeAccess(obj, funcName, paramValues, params, retParams) == false) {
				//
				//Note: 에러등록용도.
				//
				String errmsg = callContext.getSrcFileInfo() + ": " + describeObject(obj) + "." + funcName + "(" + params.length + " parameters)";
				// Reached only when there is no matching method and no usable attribute accessor,
				// so the script call is recorded as methodNotFound.
				MOMLErrorInfo onErrInfo = new MOMLErrorInfo("script.methodNotFound", errmsg);
				MOMLContext mc = MOMLContextManager.getInstance().getMomlContext(getId());
				mc.getErrorManager().addError(onErrInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retParams;
	}
	
	/**
	 * 오브젝트(컴포넌트용)의 전달받은 함수(funcName)를 파라메터와 함께 호출한다.   
	 * 
	 * @param obj Java Object
	 * @param funcName 함수이름
	 * @param params Stack of parameters
	 * @return Return object
	 */
	private Object callComponentFunction(Object obj, String funcName, Object[] params) {

		Object retValue = null;
		
		//
		// 컴포넌트용 함수 call
		//
		Class<?> objClass = obj.getClass();
		try {
			
			// Components expose one generic callFunction(String, ArrayList) entry point.
			// componentCastParametersToProperTypes builds its two arguments from funcName and
			// params.
			Method method = ReflectionUtil.getMethod(objClass, null, "callFunction", new Class[] { String.class, ArrayList.class });
			if (method != null) {

				Object[] castParams = componentCastParametersToProperTypes(method, params, funcName);
				retValue = method.invoke(obj, castParams);
			}
		} 
		catch (InvocationTargetException e) {
			//
			//Note: 에러등록용도.
			//
			e.printStackTrace();
			String operr;
			
			// Reflection wraps the component's own exception, so its message is preferred when
			// present.
			operr = e.getTargetException()!=null ? e.getTargetException().getMessage():e.getMessage();
			
			String errmsg = "object: " + describeObject(obj) + "." + funcName + "(" + params.length + " parameters)\nerror: " + operr;

			MOMLErrorInfo onErrInfo = new MOMLErrorInfo("script.exceptionInFunction", errmsg);
			MOMLContext mc = MOMLContextManager.getInstance().getMomlContext(getId());
			mc.getErrorManager().addError(onErrInfo);

		} catch (Exception e) {
			
			e.printStackTrace();
						
			//
			//Note: 에러등록용도.
			//
			String errmsg = "object: " + describeObject(obj) + "." + funcName + "(" + params.length + " parameters)\nerror: " + e.getMessage();
			MOMLErrorInfo onErrInfo = new MOMLErrorInfo("script.exceptionInFunction", errmsg);
			MOMLContext mc = MOMLContextManager.getInstance().getMomlContext(getId());
			mc.getErrorManager().addError(onErrInfo);

		}
		
		return retValue;
	}

	/**
	 * 가능한 attribute 함수를 호출한다.(set/get)
	 * 
	 * @param obj 호출할 객체
	 * @param funcName 함수이름
	 * @param paramValues 파라메터값리스트
	 * @param params 파라메터리스트
	 * @param retParams 결과값리스트
	 * @return 성공여부
	 */
	private boolean tryAttributeAccess(Object obj, String funcName, Object[] paramValues, Object[] params, Object[] retParams) {
		Class<?> objectClass = obj.getClass();
		Method method = null;

		try {
			// Attribute access is only tried when paramValues is empty. A "set" name with exactly
			// one argument maps to setAttrValue, and any call with no arguments maps to
			// getAttrValue. Any other shape leaves method null and the method returns false.
			if (funcName.startsWith("set") && params.length == 1 && paramValues.length == 0) {
				method = ReflectionUtil.getMethod(objectClass, null, "setAttrValue", new Class[] { String.class, String.class });
			} else if (params.length == 0 && paramValues.length == 0){
				method = ReflectionUtil.getMethod(objectClass, null, "getAttrValue", new Class[] { String.class });
			}
		} catch (Exception e) {
		}
		
		if (method != null) {		
		
			try {
			Object retValue;

			if (funcName.startsWith("set") && params.length == 1) {
				// Drops "set" and lowercases the next letter, e.g. "setWidth" becomes attribute
				// "width".
				String attrName = funcName.substring(3, 4).toLowerCase() + funcName.substring(4, funcName.length());
				retValue = method.invoke(obj, attrName, castParameter(String.class, params[0]));
			} else {
				// Getters pass funcName through unchanged as the attribute name, e.g. a call to
				// "width" becomes getAttrValue("width").
				retValue = method.invoke(obj, funcName);
			}

			setRetValue(retParams, retValue, paramValues);
			
			return true;
			}
			catch (Exception ex) {
				ex.printStackTrace();

				//
				//Note: 에러등록용도.
				//
				String errmsg = "object: " + describeObject(obj) + "." + funcName + "(" + params.length + " parameters)\nerror: " + ex.getLocalizedMessage();
				MOMLErrorInfo onErrInfo = new MOMLErrorInfo("script.exceptionInFunction", errmsg);
				MOMLContext mc = MOMLContextManager.getInstance().getMomlContext(getId());
				mc.getErrorManager().addError(onErrInfo);
			}
		}
		// A false result makes invokeMethod record methodNotFound, even when an invocation error
		// was already recorded above.
		return false;
	}

	/**
	 * MOML영역의 갱신작업 처리
	 * 
	 * @param el UI프레임레이아웃
	 */
	public void updateLayout(MOMLUIFrameLayout el)
	{	
		// The completed flag is set before posting, so further calls made before the runnable runs
		// do not queue another update. A zero delay still defers the update to a later pass of the
		// current thread's Looper, which new Handler() requires.
		if(isUpdate()==true && updateCompleted()==false) {

			setUpdateCompleted(true);				
			Handler mHandler = new Handler();		
			mHandler.postDelayed(new LayoutUpdater(this).createRunnable(el), 0);
		}       
	}
	
	/**
	 * Returns whatever the error manager's addError returns.
	 */
	public int nativeShowErrorMessage(String bInfo, String nonBinfo, String etc) {
		return getErrorManager().addError(new MOMLErrorInfo(bInfo, nonBinfo, etc));
	}
	
	public ResourceManager getResourceManager() {
		return getResFileManager();
	}
	
	public static int checkDevice(Context context)
	{
		String[] froyo_devices = new String[]{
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
				"8e591c87c74a78a8", 
				"744f3075c282f801"
		};

		// Stays true if Class.forName throws, so an unloadable class makes the method return 2
		// before ANDROID_ID is read.
		boolean testunit_err=true;
		try {
			Class<?> clazz = Class.forName("org.fenmevex.moml.framework.core." + baseClassName);
			testunit_err = clazz == null;
		} catch (Exception e) {
		}

		if(testunit_err == true)
			return 2;

		// Returns 1 only if ANDROID_ID equals an entry in the array. An empty ID, or one matching
		// no entry, returns 0.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		if(MOMLMisc.isNotEmpty(androidId)==true)
		{
			for(int i = 0; i < froyo_devices.length; i++)
				if(androidId.equals(froyo_devices[i]))
					return 1;
		}

		return 0;
	}
	
	@Override
	public MOMLUIManager getUIManager() {
		return super.getUIManager();
	}
	
	@Override
	public LayoutFlags getActionHistoryManager() {
		return super.getActionHistoryManager();
	}
	
	/**
	 * Setup error info.
	 * 
	 * @param messageKey 메시지키. 표시용은 없다.
	 * @param caption 캡션키.
	 * @param message 메시지 문자열.
	 */
	public void setError(String messageKey, String caption, String message) {
		String info = null;
		
		// Outside a script call there is no current call context, so info stays null and the
		// message is stored without a source prefix.
		CallContext ctx = ElementLoader.getCurrentCallContext();
		if (ctx != null) {
			info = ctx.getSrcFileInfo();
		}
		setError(messageKey, caption, message, info);
	}

	/**
	 * Setup error info.
	 * 
	 * @param messageKey 메시지키. 표시용은 없다.
	 * @param caption 캡션키.
	 * @param message 메시지 문자열.
	 * @param srcFileInfo 소스 정보.
	 */
	public void setError(String messageKey, String caption, String message, String srcFileInfo) {
		// Prefixes the source position, e.g. "a.xml" and "bad value" become "a.xml: bad value".
		if (MOMLMisc.isNotEmpty(srcFileInfo)) {
			message = srcFileInfo + ": " + message;
		}
		
		MOMLErrorInfo errorInfo = new MOMLErrorInfo(messageKey, caption, message);
		
		getErrorManager().addError(errorInfo);
	}
	
	/**
	 * Setup error info for deprecated error.
	 * 
	 * @param messageKey 메시지키. 표시용은 없다.
	 * @param message 메시지 문자열.
	 */
	public int setDeprecatedError(String messageKey, String message) {
		return getErrorManager().addDeprecatedError(messageKey, message);
	}
	
	/**
	 * Exposes the base class's static method lookup under this class so invokeObjectFunction can
	 * use it.
	 */
	public static Method findMethod(Object object, String methodName, ObjectApiInfo apiInfo, int paramCount) {
		return BaseMOMLContext.findMethod(object, methodName, apiInfo, paramCount);
	}

	/**
	 * Exposes the base class's static argument conversion, which invokeMethod applies before
	 * Method.invoke.
	 */
	public static Object[] castParametersToProperTypes(Method method, Object[] params) {
		return BaseMOMLContext.castParametersToProperTypes(method, params);
	}
	
	public String getResourceString(String key, String defaultValue) {
		try {
			// getIdentifier returns 0 for an unknown name, and getString(0) then throws; the catch
			// turns that into defaultValue.
			int resId = androidContext.getResources().getIdentifier(key, "string", androidContext.getPackageName());
			return androidContext.getResources().getString(resId);
		}
		catch (Exception ex) {
			return defaultValue;
		}
	}
}
