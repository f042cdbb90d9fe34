/*
 * Maps a Java type name, given either as a primitive-style name or as a fully qualified wrapper
 * name, to a coarse category. Anything not recognised, including null, falls through to OTHER.
 */
package com.taobao.csp.sentinel.util;

import org.apache.commons.lang.StringUtils;

public enum ParameterType {
    STRING(0),INTEGER(1),LONG(2),BOOLEAN(3),Date(4),BYTE(5),CHAR(6),DOUBLE(7),FLOAT(8),OTHER(9);

    private final int type;

    private int getType(){
        return type;
    }

    ParameterType(int type){
        this.type = type;
    }

    public static ParameterType from(String name){
        // "String" matches in any letter case, but the qualified "java.lang.String" must match
        // exactly, unlike the qualified names checked below.
        if(StringUtils.equalsIgnoreCase(name,"String")
                || StringUtils.equals(name, "java.lang.String")){
            return STRING;
        }

        if(StringUtils.equalsIgnoreCase(name, "java.lang.Boolean")
                ||StringUtils.equalsIgnoreCase(name,"boolean")){
            return BOOLEAN;
        }

        if(StringUtils.equalsIgnoreCase(name,"java.lang.Byte")
                || StringUtils.equalsIgnoreCase(name,"byte")){
            return BYTE;
        }

        if(StringUtils.equalsIgnoreCase(name,"char")){
            return CHAR;
        }

        if(StringUtils.equalsIgnoreCase(name,"double")
                || StringUtils.equalsIgnoreCase(name,"java.lang.Double")){
            return DOUBLE;
        }

        if(StringUtils.equalsIgnoreCase(name,"float")
                || StringUtils.equalsIgnoreCase(name,"java.lang.Float")){
            return FLOAT;
        }

        // Short wrapper names are not listed, so "Integer" or "Long" give OTHER, while "int" and
        // "java.lang.Integer" give INTEGER.
        if(StringUtils.equalsIgnoreCase(name,"int")
                || StringUtils.equalsIgnoreCase(name,"java.lang.Integer")){
            return INTEGER;
        }

        if(StringUtils.equalsIgnoreCase(name,"long")
                || StringUtils.equalsIgnoreCase(name,"java.lang.Long")){
            return LONG;
        }

        if(StringUtils.equalsIgnoreCase(name, "short")
                || StringUtils.equalsIgnoreCase(name,"java.lang.Short")){
            return LONG;
        }

        return OTHER;
    }
}
