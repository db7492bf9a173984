/*
 * Holds a version record with an int code, a name, two string keys and a lastest flag. These are
 * exposed both as public fields and through getters and setters marked @Keep, so code shrinking
 * leaves those accessors in place.
 */
package kr.co.cytavo.letsgo.coursebook.vo;

import androidx.annotation.Keep;

public class Version {
    public int code;
    public String name;
    public String key;
    public String skey;
    /**
     * Starts true for objects built by either constructor; only setLastest or a direct field write
     * changes it.
     */
    public boolean lastest = true;

    /**
     * Leaves code at 0, the strings null and lastest true.
     */
    public Version() {

    }

    /**
     * Arguments are stored as given, without checks.
     */
    public Version(int code, String name, String key, String skey) {
        this.code = code;
        this.name = name;
        this.key = key;
        this.skey = skey;
    }

    @Keep
    public int getCode() {
        return code;
    }
    @Keep
    public String getKey() {
        return key;
    }
    @Keep
    public boolean getLastest() {
        return lastest;
    }
    @Keep
    public String getName() {
        return name;
    }
    @Keep
    public String getSkey() {
        return skey;
    }
    @Keep
    public void setCode(int code) {
        this.code = code;
    }
    @Keep
    public void setKey(String key) {
        this.key = key;
    }
    @Keep
    public void setLastest(boolean lastest) {
        this.lastest = lastest;
    }
    @Keep
    public void setName(String name) {
        this.name = name;
    }
    @Keep
    public void setSkey(String skey) {
        this.skey = skey;
    }

}
