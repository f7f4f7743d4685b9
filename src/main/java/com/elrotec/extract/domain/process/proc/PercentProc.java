/*
 * Carries a single operand as text; the setter accepts any string, including null.
 */
package com.elrotec.extract.domain.process.proc;

/**
 * 百分比
 */
public class PercentProc {

	/** 操作数
	 */
	private String operand;

	public String getOperand() {
		return operand;
	}

	public void setOperand(String operand) {
		this.operand = operand;
	}

}
