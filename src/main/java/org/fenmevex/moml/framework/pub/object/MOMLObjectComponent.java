/*
 * Wraps a named component from the context's component manager as a BaseObject, so scripts can
 * reach it by name and call its functions. The constructor pairs it with a MOMLBaseObjectComponent
 * and a MOMLObject, and later calls forward to the created component.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLObjectComponent extends BaseObject {

	private String name;
	private MOMLComponent component;
	private MOMLBaseObjectComponent baseObject;

	@Override
	public String getDefaultName() {
		return name;
	}

	public MOMLObjectComponent(MOMLContext momlContext, String name) {
		super(momlContext);
		this.name = name;
		baseObject = new MOMLBaseObjectComponent(this);
		// obj is inherited; a MOMLObject is made only if the superclass constructor left it null,
		// and the component manager receives it together with baseObject.
		if(null == obj) {
			obj = new MOMLObject(momlContext, this);
		}
		component = momlContext.getComponentManager().createComponent(name,baseObject,obj);
	}
	
	public String callFunction(String funcName, Object... args) {
		return component.callFunction(funcName, args);
	}

	public ObjectApiInfo getComponentObjectApiInfo() {
		return component.getObjectApiInfo();
	}
	
	public MOMLComponent getBase() {
		return component.getBase();
	}
	
	public MOMLComponent getComponent() {
		return component;
	}

}
