// Stand-in for the official sign-in and billing SDK (not served): the role data the game reports.
package com.valrovan.official.vo;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameRoleBean {

    private final Map<String, String> values = new LinkedHashMap<>();

    public void setBalance(String v) {
        values.put("balance", v);
    }

    public void setChannel(String v) {
        values.put("channel", v);
    }

    public void setLevel(String v) {
        values.put("level", v);
    }

    public void setMount(String v) {
        values.put("mount", v);
    }

    public void setPartyname(String v) {
        values.put("partyname", v);
    }

    public void setRoleid(String v) {
        values.put("roleid", v);
    }

    public void setRolename(String v) {
        values.put("rolename", v);
    }

    public void setServer_id(String v) {
        values.put("server_id", v);
    }

    public void setSex(String v) {
        values.put("sex", v);
    }

    public void setSword(String v) {
        values.put("sword", v);
    }

    public void setType(String v) {
        values.put("type", v);
    }

    public void setVip(String v) {
        values.put("vip", v);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
