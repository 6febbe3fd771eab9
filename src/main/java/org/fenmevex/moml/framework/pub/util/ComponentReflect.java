/*
 * Finds and calls Java methods for script function calls on components. findComponentMethod maps
 * the script name to an internal name, searches declared methods along the component's base chain
 * and returns the object and Method it found; invokeMethod converts the arguments to the method's
 * parameter types and calls it, reporting a failed call as a MomlError.
 */
package org.fenmevex.moml.framework.pub.util;

import java.lang.reflect.Method;

import org.fenmevex.moml.core.framework.MomlError;
import org.fenmevex.moml.core.framework.PlaceholderUIComponent;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.MOMLBaseObjectComponent;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;

public class ComponentReflect {
    public static boolean reflectFunction() {
        return false;
    }


    /**
     * Returns {object, Method} for the first match, where the object may be a base reached through
     * getBase rather than the component itself, so the call must target element 0; returns null
     * when there is no API info, no match, or an exception.
     */
    public static Object[] findComponentMethod(MOMLComponent component, String name, Object[] args) {
        ObjectApiInfo objapi = component.getObjectApiInfo();
        int argCount = args.length;
        try {
            if (objapi != null) {
                name = objapi.getInternalFuncName(name, argCount);
                
                Object activeObject = component;
                
                Class<?> clazz = activeObject.getClass();
                Method[] methods;
                Class<?> designComponentClass = MOMLBaseObjectComponent.class;
                if (activeObject instanceof MOMLUIComponent) {
                    designComponentClass = PlaceholderUIComponent.class;
                }
                while (clazz != null) {
                    clazz.getMethods();
                    // 이렇게 하면 사용자가 선언한 메소드만 얻을 수 있다.
                    // 그런데, 여기서 동일한 함수명이 있다면, 우선 지정된 parameter 개수가 일치하는
                    // 것을 찾는다.
                    methods = clazz.getDeclaredMethods();
                    // getDeclaredMethods returns methods in no defined order, so when several
                    // overloads qualify, which one is returned is not fixed.
                    for (int i=0;i<methods.length;i++) {
                        
                        if (methods[i].getName().equals(name)) {
                            Class<?>[] parameterList = methods[i].getParameterTypes();
                            if (MOMLContext.isVariableMethod(methods[i])) {
                                // VAR ARGS의 경우를 지원하다.
                                return new Object[] { activeObject, methods[i] };
                            } else {
                                if (parameterList.length == argCount) {
                                    return new Object[] { activeObject, methods[i] };
                                }
                            }
                        }
                    }
                    
                    
                    // The walk stops after searching MOMLBaseObjectComponent, or
                    // PlaceholderUIComponent for UI components; every other step moves to
                    // getBase() and searches that object's class.
                    if (clazz == designComponentClass) {
                        activeObject = null;
                        clazz = null;
                    } else {
                        activeObject = ((MOMLComponent)activeObject).getBase();
                        clazz = activeObject.getClass();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Returns the method's result, or null when method is null, when the method returns void, or
     * when conversion or invocation fails.
     */
    public static Object invokeMethod(Object component, String name, Object[] args, Method method) {
        try {

            Object[] realParameters;
            if (method == null) return null;
            
            realParameters = MOMLContext.castParametersToProperTypes(method, args);
            
            try {
                return method.invoke(component, realParameters);
            } catch (Exception e) {
                // Reports the script-facing name and the argument count under the key
                // "script.exceptionInFunction".
                String errMsg = "object: component interface."+name+"("+realParameters.length+" parameters)\n"
                        + "error: " + e.getLocalizedMessage();
                new MomlError("script.exceptionInFunction", errMsg);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
