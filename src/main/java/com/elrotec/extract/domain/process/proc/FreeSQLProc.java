/*
 * Holds one SQL text string, freeSQL, which the getter returns just as it was set.
 */
package com.elrotec.extract.domain.process.proc;

/**
 * 字符串SQL不替换
 */
public class FreeSQLProc {

	/** 字符串sql
	 */
	private String freeSQL;

	public String getFreeSQL() {
		return freeSQL;
	}

	public void setFreeSQL(String freeSQL) {
		this.freeSQL = freeSQL;
	}

}
