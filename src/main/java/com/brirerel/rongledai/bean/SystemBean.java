/*
 * Holds the parsed result of getSystem: a status code and message plus a list of parameter rows,
 * each a key and its value, both strings.
 */
package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getSystem: the system parameters as code/value pairs. */
public class SystemBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    private List<SysParamVOsBean> sysParamVOs;

    public List<SysParamVOsBean> getSysParamVOs() { return sysParamVOs; }

    public static class SysParamVOsBean {
        /**
         * The parameter's key, a string, not to be confused with the response's int code above.
         */
        private String code;
        private String value;

        public String getCode() { return code; }
        public String getValue() { return value; }
    }
}
