/*
 * Holds a price range and a decimal-place count, with defaults of 3.0, 20.0 and 1 when no other
 * value is set. It also formats either bound as text with at most decimalPlaces fraction digits.
 */
package com.melnoro.ednet.retrofit.model.community;

import com.melnoro.ednet.retrofit.model.BaseData;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

import app.util.TextUtil;

public class PriceRangeData extends BaseData {
    @SerializedName("min_price")
    private float minPrice = 3.0f;
    @SerializedName("max_price")
    private float maxPrice = 20.0f;
    @SerializedName("decimal_places")
    private int decimalPlaces = 1;

    /**
     * Builds a pattern with one "#" per integer digit, a dot, then decimalPlaces "#"s. Example:
     * 12.5 with one place gives 12 → one extra "#", so the pattern is "##.#" and the result is
     * "12.5".
     */
    private String getPriceStr(float price) {
        int intPrice = (int)price;

        StringBuilder builder = new StringBuilder();
        builder.append("#");

        while ((intPrice /= 10) > 0){
            builder.append("#");
        }
        builder.append(".");
        for (int i = decimalPlaces; i > 0; i--) {
            builder.append("#");
        }

        DecimalFormat decimalFormat = TextUtil.getEnglishDecimalFormat(builder.toString());
        String normalPrice = decimalFormat.format(price);

        // If the formatted text ends in a dot, as can happen when decimalPlaces is 0, the part
        // before it is kept, so "20." becomes "20".
        if (normalPrice.endsWith(".")) {
            String[] prices = normalPrice.split("\\.");
            normalPrice = prices[0];
        }

        return normalPrice;
    }

    /**
     * Field initializers run first, then these setters overwrite them, so a built object gets the
     * builder's values, which are 0 for any field never set, not the 3.0, 20.0 and 1 defaults.
     */
    private PriceRangeData(Builder builder) {
        setMinPrice(builder.minPrice);
        setMaxPrice(builder.maxPrice);
        setDecimalPlaces(builder.decimalPlaces);
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public String getMaxPriceStr() {
        return getPriceStr(maxPrice);
    }

    public float getMinPrice() {
        return minPrice;
    }

    public String getMinPriceStr() {
        return getPriceStr(minPrice);
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public void setMaxPrice(float maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static final class Builder {
        private float minPrice;
        private float maxPrice;
        private int decimalPlaces;

        private Builder() {
        }



        public Builder minPrice(float val) {
            minPrice = val;
            return this;
        }

        public Builder maxPrice(float val) {
            maxPrice = val;
            return this;
        }

        public Builder decimalPlaces(int val) {
            decimalPlaces = val;
            return this;
        }

        public PriceRangeData build() {
            return new PriceRangeData(this);
        }
    }
}
