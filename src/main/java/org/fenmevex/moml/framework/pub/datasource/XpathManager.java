/*
 * Wraps the inherited native xpath calls in DataSourceManager.syncObj so they never overlap the
 * manager's locked native calls. A null select or name gives a fixed result (null or 0) without
 * calling native. The Ex variants first find the DataSourceManager of the calling container
 * through UIFrameManager. They then query by context id and that manager's id, using only the text
 * after the pattern's last dot.
 */
package org.fenmevex.moml.framework.pub.datasource;

import org.fenmevex.moml.core.framework.UIFrameManager;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class XpathManager extends XpathNative {
	/**
	 * This is the same object, so both classes lock on one monitor.
	 */
	private static Object lock = DataSourceManager.syncObj;

	@Override
	public String xpathEvaluate(String pattern, String select) {
		synchronized (lock) {
			if (select != null) {
				return super.xpathEvaluate(pattern, select);
			} else {
				return null;
			}
		}
	}
	
	@Override
	public String xpathNodeStr(String pattern, String select) {
		synchronized (lock) {
			if (select != null) {
				return super.xpathNodeStr(pattern, select);
			} else {
				return null;
			}
		}
	}
	
	public String xpathEvaluateEx(MOMLContext context, CallContext caller, String pattern,
			String select) {
		synchronized (lock) {
			DataSourceManager dsns = getDataSourceManager(context, caller);
			// With no container found, this variant returns an empty string.
			if(dsns == null)
				return "";
			
			// keep only the part of the pattern after the last dot
			int lastIdx = pattern.lastIndexOf(".");
			if (lastIdx != -1) {
				// For "page.list.name", lastIdx is 9 and the pattern becomes "name"; a null
				// pattern throws here.
				pattern = pattern.substring(lastIdx + 1);
			}	
			
			return super.xpathEvaluateEx(context.getId(), dsns.managerId, pattern, select);
		}
	}

	public String xpathNodeStrEx(MOMLContext context, CallContext caller, String pattern,
			String select) {
		synchronized (lock) {
			DataSourceManager dsns = getDataSourceManager(context, caller);
			// With no container found, this variant returns null.
			if(dsns == null)
				return null;
			
			// keep only the part of the pattern after the last dot
			int lastIdx = pattern.lastIndexOf(".");
			if (lastIdx != -1) {
				pattern = pattern.substring(lastIdx + 1);
			}
			
			return super.xpathNodeStrEx(context.getId(), dsns.managerId, pattern, select);
		}
	}

	@Override
	public int xpathNodeCount(String pattern, String select) {
		synchronized (lock) {
			if (select != null) {
				return super.xpathNodeCount(pattern, select);
			} else {
				return 0;
			}
		}
	}
	
	@Override
	public int xpathNodePosition(String id) {
		synchronized (lock) {
			return super.xpathNodePosition(id);
		}
	}
	
	@Override
	public void xpathSaveDataSource(String inputId, String id, int position) {
		synchronized (lock) {
			super.xpathSaveDataSource(inputId, id, position);
		}
	}
	
	private static DataSourceManager getDataSourceManager(MOMLContext context, CallContext caller){
		// Callers already hold this lock; Java monitors are reentrant, so taking it again does not
		// block.
		synchronized (lock) {
			context.getUIManager();
			MOMLUIFrameLayout view = UIFrameManager
			.resolveCallTarget(caller, "container", false);
			// Only a MOMLUIContainer target yields a manager; any other layout, or no target,
			// gives null.
			if (view != null && view instanceof MOMLUIContainer) {
				MOMLUIContainer pageView = (MOMLUIContainer) view;
				return pageView.getDataSourceNativeList();
			}
		}
		return null;
	}
	
	@Override
	public String getValue(MOMLContext context, String namespace, String name){
		synchronized (lock) {
			if (name != null) {
				return super.getValue(context, namespace, name);
			} else {
				return null;
			}
		}
	}
}
