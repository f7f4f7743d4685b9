/*
 * Carries one text value, decimal, through a getter and setter, unparsed and unchecked.
 */
package com.elrotec.extract.domain.process.proc;

/**
 * 去小数点后的数字
 */
public class DecimalProc {

	/** 多少位小数点
	 */
	private String decimal;

	public String getDecimal() {
		return decimal;
	}

	public void setDecimal(String decimal) {
		this.decimal = decimal;
	}

}
