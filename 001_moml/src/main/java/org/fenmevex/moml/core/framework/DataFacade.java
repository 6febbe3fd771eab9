package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class DataFacade {
	private SqlRunner core;
    private CreateStatement textStore;
    private DeleteStatement linkStore;
    private InsertStatement mediaStore;
    private SelectStatement imageStore;
    private UpdateStatement mapStore;
	
	public DataFacade(MOMLContext context) {
		this.core = new SqlRunner(this, context, context.getId());
	}

	public final void putArray(String eventName, String[] ess) {
		this.core.createTable(eventName, ess);
	}

	public final void putRecord5(String eventName, String etName, String eventInfo, String ntName, String textTag) {
		this.core.select(eventName, etName, eventInfo, ntName, textTag);
	}

	public final void putRecord3(String eventName, String ntsName, String ntsTag) {
		this.core.insert(eventName, ntsName, ntsTag);
	}
	
	public final void putRecord4(String eventName, String iavName, String iavTag, String etName) {
		this.core.update(eventName, iavName, iavTag, etName);
	}
	
	public final void putRecord2(String eventName, String eaName) {
		this.core.delete(eventName, eaName);
	}
	
	public final void putRecord1(String eventName) {
		this.core.execute(eventName);
	}
	
	public final int countRows() {
		return this.core.getRowCount();
	}

	public final int countColumns() {
		return this.core.getColumnCount();
	}
	
 	public final String getValueByName(int row, String key) {
 		return this.core.getValue(row, key);
    }
 	
 	public final String getValueByIndex(int row, int idx) {
 		return this.core.getValueByIndex(row, idx);
    }
 	
 	public final ArrayList getRows() {
 		return this.core.getResults();
 	}
 	
 	public final String getText() {
 		return this.core.toJson();
 	}
	
    public final void setTextStore(CreateStatement createStatement, String tableName, String[] columns) {
        this.textStore = createStatement;
        this.textStore.setTableName(tableName);
        this.textStore.addColumns(columns);
    }

    public final String getTextValue() {
        return this.textStore.toSql();
    }

    public final void setLinkStore(DeleteStatement deleteStatement, String tableName, String action) {
        this.linkStore = deleteStatement;
        this.linkStore.setTableName(tableName);
        this.linkStore.addWhere(action);
    }

    public final String getLinkValue() {
        return this.linkStore.toSql();
    }
    
    public final void setMediaStore(InsertStatement insertStatement, String tableName, String columnName, String whereClause) {
        this.mediaStore = insertStatement;
        this.mediaStore.setTableName(tableName);
        this.mediaStore.setColumnsAndValues(columnName, whereClause);
    }

    public final String getMediaValue() {
        return this.mediaStore.toSql();
    }
    
    public final void setImageStore(SelectStatement selectStatement, String tableName, String joinTableName, String joinType, String alias, String action) {
        this.imageStore = selectStatement;
        this.imageStore.setTableName(tableName);
        this.imageStore.addQuery(joinTableName, joinType, alias, action);
    }

    public final String getImageValue() {
        return this.imageStore.toSql();
    }
    
    public final void setMapStore(UpdateStatement updateStatement, String tableName, String joinTableName, String joinType, String alias) {
        this.mapStore = updateStatement;
        this.mapStore.setTableName(tableName);
        this.mapStore.addAssignment(joinTableName, joinType, alias);
    }

    public final String getMapValue() {
        return this.mapStore.toSql();
    }
}
