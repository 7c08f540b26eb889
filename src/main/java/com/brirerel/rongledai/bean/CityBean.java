/*
 * Gson result of getCity: status code, message and the list of cities of one province.
 */
package com.brirerel.rongledai.bean;

import java.util.List;

/** Result of getCity: the cities of one province. */
public class CityBean {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    /**
     * Null if the key is missing from the response.
     */
    private List<ThirdpayFuiouCityVOSBean> thirdpayFuiouCityVOS;

    public List<ThirdpayFuiouCityVOSBean> getThirdpayFuiouCityVOS() { return thirdpayFuiouCityVOS; }

    public static class ThirdpayFuiouCityVOSBean {
        /**
         * cityCode is the value bindBank expects; cityName is only for display.
         */
        private String cityCode;
        private String cityName;

        public String getCityCode() { return cityCode; }
        public String getCityName() { return cityName; }
    }
}
