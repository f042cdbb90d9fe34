/*
 * Holds one validated parameter entry (index, name, type name and value) as strings. create checks
 * every field and returns null on any failure, and ParamResource relies on that to drop bad
 * entries. The private AccessType enum lists the accepted type names.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import org.apache.commons.lang.StringUtils;

public class ParameterDTO {

    /*
     * 参数下标，必须为数字
     */
    private String index;

    /*
     * 参数名，不能为纯数字
     */
    private String parameterName;

    /**
     * 数据类型, AccessType EnumType中支持的类型
     */
    private String parameterType;

    /*
     * 数据值
     */
    private String value;

    private ParameterDTO(String index,
                         String parameterName,
                         String parameterType,
                         String value){
        this.index = index;
        this.parameterName = parameterName;
        this.parameterType = parameterType;
        this.value = value;
    }

    public static ParameterDTO create(final String index,
                                      final String parameterName,
                                      final String parameterType,
                                      final String value){
        // isNumeric accepts only digits, so "-1" or "1.0" fail as an index. A name such as "123"
        // is rejected, but "a1" passes. The type must match a listed name exactly and
        // case-sensitively, so "integer" and "java.lang.Integer" fail while "Integer" passes.
        if(StringUtils.isNumeric(index)
                && StringUtils.isNotBlank(parameterName)
                && !StringUtils.isNumeric(parameterName)
                && AccessType.isSupported(parameterType)
                && StringUtils.isNotBlank(value)){
            return new ParameterDTO(index, parameterName, parameterType, value);
        }

        return null;
    }

    public String getIndex() {
        return index;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getValue() {
        return value;
    }

    public String getParameterType() {
        return parameterType;
    }

    private enum AccessType{
        INT_ARRAY("int[]"), LONG_ARRAY("long[]"), INTEGER_ARRAY("Integer[]"), BIG_LONG_ARRAY("Long[]"), STRING_ARRAY("String[]"),
        STRING("String"), INT("int"), LONG("long"), BOOLEAN("boolean"), BIG_LONG("Long"), INTEGER("Integer"), BIG_BOOLEAN("Boolean"),DATE("Date");

        private String type;

        private String getType(){
            return this.type;
        }

        AccessType(String type){
            this.type = type;
        }

        /**
         * Scans all thirteen constants in a linear search; a null type matches none of them and
         * gives false.
         */
        private static boolean isSupported(String type){
            AccessType[] array = AccessType.values();
            for(AccessType access : array){
                if(access.getType().equals(type)){
                    return true;
                }
            }

            return false;
        }
    }
}
