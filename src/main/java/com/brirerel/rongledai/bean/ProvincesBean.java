/*
 * Holds the parsed result of getProvinces: a status code and message plus a list of provinces,
 * each a code and a display name as strings.
 */
package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getProvinces. */
public class ProvincesBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    /**
     * Has no default, so it stays null unless the response fills it.
     */
    private List<ThirdpayFuiouCityVOSBean> thirdpayFuiouCityVOS;

    public List<ThirdpayFuiouCityVOSBean> getThirdpayFuiouCityVOS() { return thirdpayFuiouCityVOS; }

    public static class ThirdpayFuiouCityVOSBean {
        private String provinceCode;
        private String provinceName;

        public String getProvinceCode() { return provinceCode; }
        public String getProvinceName() { return provinceName; }
    }
}
