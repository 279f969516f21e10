/*
 * Timeout setting mapped by XStream to a timeout element whose two attributes, timer type and time
 * expression, are both kept as plain strings.
 */
package com.taobao.tbbpm.define;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

@XStreamAlias(value = "timeout")
public class Timeout implements Serializable {

    private static final long serialVersionUID = 2856964640250988636L;

    /**
     * These three constants name the timer type values; setTimerType accepts any string and checks
     * none of them.
     */
    public static final String TIME_TYPE_ABSOLUTE="absolute";
    public static final String TIME_TYPE_RELATIVE="relative";
    public static final String TIME_TYPE_USER_DEFINE="customDefine";
   
    @XStreamAsAttribute
    private String timerType;
  
    //this param can be string or define.
    @XStreamAsAttribute
    private String timeExpress;

    public String getTimeExpress() {
        return timeExpress;
    }

    public void setTimeExpress(String timeExpress) {
        this.timeExpress = timeExpress;
    }

    public String getTimerType() {
        return timerType;
    }

    public void setTimerType(String timerType) {
        this.timerType = timerType;
    }


}
