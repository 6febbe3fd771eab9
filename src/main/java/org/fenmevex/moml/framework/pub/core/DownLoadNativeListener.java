package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

/**
 * Told when the data sources of a loaded UI document are ready (manager is null when the
 * document has none).
 */
public interface DownLoadNativeListener {
	void downloadedDataSourcesNative(MOMLUIContainer container, DataSourceManager manager);
}
