/*
 * Pairs a target method with a comma-separated parameter spec and the ParameterDTO list parsed
 * from it. The constructor is private, so createParamResource builds every instance: it splits the
 * spec, hands the pieces to buildParamList and returns null unless each piece survived parsing.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ParamResource {

    private static Logger logger = Logger.getLogger(ParamResource.class);

    /**
     * 目标方法
     */
    private String method;

    /**
     * 参数规格，逗号分隔，每项格式为 index:parameterName:parameterType:value
     */
    private String params;

    /**
     * 由参数规格解析出的参数列表
     */
    private List<ParameterDTO> paramList;

    private ParamResource(String method, String params, List<ParameterDTO> paramList){
        this.method = method;
        this.params = params;
        this.paramList = paramList;
    }

    public static ParamResource createParamResource(String method,
                                                    String params){
        String[] array = params.split(",");
        if(array == null || array.length == 0){
            logger.error("createParamResource fail.method=" + method + ",params=" + params);
            return null;
        }
        List<ParameterDTO> paramList = buildParamList(array);

        // A shorter list means some entry was dropped: "0:id:int:5,1:name:String" gives two
        // pieces, but the second has only three parts, so one DTO remains and null is returned.
        if(paramList.size() != array.length){
            logger.error("createParamResource fail.method=" + method + ",params=" + params);
            return null;
        }
        return new ParamResource(method, params, paramList);
    }

    /**
     * Skips bad entries silently and keeps input order; the size check in createParamResource is
     * what rejects the whole spec.
     */
    private static List<ParameterDTO> buildParamList(String[] array){
        List<ParameterDTO> paramList = new ArrayList<>(array.length);
        for(String param : array){
            String[] paramSpecs = param.split(":");
            // A value containing a colon, as in "0:t:String:a:b", makes five parts and is skipped.
            if(paramSpecs == null || paramSpecs.length != 4){
                continue;
            }
            ParameterDTO parameterDTO = ParameterDTO
                    .create(paramSpecs[0], paramSpecs[1], paramSpecs[2], paramSpecs[3]);
            if(parameterDTO != null){
                paramList.add(parameterDTO);
            }
        }
        return paramList;
    }

    @Override
    public boolean equals(Object object){
        if(this == object){
            return true;
        }
        if(!(object instanceof ParamResource)){
            return false;
        }
        ParamResource resource = (ParamResource)object;
        // Only the method and the raw spec text count, so the same parameters written with other
        // spacing or order are not equal.
        return this.method.equals(resource.getMethod()) && this.params.equals(resource.getParams());
    }

    @Override
    public int hashCode(){
        return method.hashCode() ^ this.params.hashCode();
    }

    public String getMethod(){
        return method;
    }

    public String getParams(){
        return params;
    }

    @Override
    public String toString(){
        return method.toString() + "|" + params;
    }

    public List<ParameterDTO> getParamList(){
        return paramList;
    }
}
