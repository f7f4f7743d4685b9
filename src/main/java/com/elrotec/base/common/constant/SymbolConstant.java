/*
 * Holds one shared Integer constant whose value is 1.
 */
package com.elrotec.base.common.constant;

public class SymbolConstant {

    public static final Integer SYMBOL_ONE = 1;
}
