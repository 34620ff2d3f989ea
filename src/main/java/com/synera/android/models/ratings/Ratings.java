/*
 * Holds five optional whole-number values that Gson reads from a JSON object whose keys are the
 * strings "1" to "5", one per field. The class only stores these values and offers plain get and
 * set pairs, with no checks or totals.
 */
package com.synera.android.models.ratings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ratings {

    @SerializedName("1")
    @Expose
    private Integer _1;
    @SerializedName("2")
    @Expose
    private Integer _2;
    @SerializedName("3")
    @Expose
    private Integer _3;
    @SerializedName("4")
    @Expose
    private Integer _4;
    @SerializedName("5")
    @Expose
    private Integer _5;

    /**
     * @return The _1
     */
    public Integer get1() {
        return _1;
    }

    /**
     * @param _1 The 1
     */
    public void set1(Integer _1) {
        this._1 = _1;
    }

    /**
     * @return The _2
     */
    public Integer get2() {
        return _2;
    }

    /**
     * @param _2 The 2
     */
    public void set2(Integer _2) {
        this._2 = _2;
    }

    /**
     * @return The _3
     */
    public Integer get3() {
        return _3;
    }

    /**
     * @param _3 The 3
     */
    public void set3(Integer _3) {
        this._3 = _3;
    }

    /**
     * @return The _4
     */
    public Integer get4() {
        return _4;
    }

    /**
     * @param _4 The 4
     */
    public void set4(Integer _4) {
        this._4 = _4;
    }

    /**
     * @return The _5
     */
    public Integer get5() {
        return _5;
    }

    /**
     * @param _5 The 5
     */
    public void set5(Integer _5) {
        this._5 = _5;
    }

}
