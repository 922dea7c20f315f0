/*
 * Holds a customer rank: its name, id, an int level and an amount. The amount is stored divided by
 * 100 and read back multiplied by 100. setRank_amount and getRank_amount use the scaled form,
 * while setAmountLong and getAmountLong read and write the stored value directly.
 */
package com.fenlavan.app.identify.entify;

import android.util.Log;

import java.math.BigDecimal;

public class CustLevel {
    private String rank = "";
    private String rank_id = "";
    private Double rank_amount;
    private int leve;
    public String getRank() {
        return rank;
    }
    public void setRank(String rank) {
        this.rank = rank;
    }
    public String getRank_id() {
        return rank_id;
    }
    public void setRank_id(String rank_id) {
        this.rank_id = rank_id;
    }
    /**
     * Multiplies back by 100 and rounds to a whole number with mode 5, BigDecimal.ROUND_HALF_DOWN.
     * Example: a stored 0.29 becomes 28.999999999999996 as a double, which rounds to 29. An unset
     * amount is null, and unboxing it throws.
     */
    public BigDecimal getRank_amount() {
        BigDecimal im= new BigDecimal(rank_amount * 100);
        im.setScale(0,5);
        return im.setScale(0,5);
    }
    public void setRank_amount(Double rank_amount) {
        // setRank_amount(250.0) stores 2.5. getAmountLong then returns 2.5 and getRank_amount
        // returns 250. A null argument throws on unboxing.
        this.rank_amount = rank_amount / 100;
    }

    public void setAmountLong(double rank_amount) {
        this.rank_amount = rank_amount;
        Log.e("TAGset",this.rank_amount+"");
    }
    public Double getAmountLong() {
        return rank_amount;
    }

    public int getLeve() {
        return leve;
    }

    public void setLeve(int leve) {
        this.leve = leve;
    }
}
