/*
 * Lists the ten comparison operators, each carrying a short symbol text; SymbolMatcher keys its
 * handlers on the constant itself, not on that text.
 */
package com.zeus.remoteconfig.operator;

/**
 * 运算符
 */
public enum Operator {

    INCLUDE("include"),
    EXCLUDE("exclude"),
    IN("in"),
    NIN("nin"),

    EQUAL("eq"),
    UNEQUAL("neq"),

    GREATER_THAN("gt"),
    LESS_THAN("lt"),
    GREATER_THAN_EQUAL("ge"),
    LESS_THAN_EQUAL("le");

    String symbol;


    Operator(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
