/*
 * Holds one country's calling rate record: an int id plus name, prefix, code and rate as strings,
 * all settable through plain accessors. Equality and hashing use only the name, and a shared
 * static comparator orders records by their numeric rate.
 */
package app.obrevik.model;

import java.util.Comparator;
import java.util.Objects;

/**
 * Contains information about a {@link Rate}.
 */
public class Rate {
    private int rateId;
    private String countryName;
    private String countryPrefix;
    private String countryCode;
    /**
     * Rate kept as text; the comparator below requires it to parse as a double.
     */
    private String countryRate;

    public Rate() {
    }

    public Rate(int rateId, String countryName, String countryPrefix, String countryCode, String countryRate) {
        this.rateId = rateId;
        this.countryName = countryName;
        this.countryPrefix = countryPrefix;
        this.countryCode = countryCode;
        this.countryRate = countryRate;
    }

    /**
     * Equality is by country name only, so rates with different ids but the same name are equal,
     * and the hash code follows the name too. Throws NullPointerException when the other rate's
     * name is null.
     */
    @Override public boolean equals(Object obj) {
        if(obj instanceof Rate) {
            Rate rate = (Rate) obj;
            return rate.getCountryName().equals(this.countryName);
        } else {
            return false;
        }
    }

    @Override public int hashCode() {
        return Objects.hashCode(countryName);
    }

    /**
     * Sorts ascending by rate, parsing both rate strings as doubles on every comparison, so "9"
     * comes before "10" where string order would put "10" first. A null rate throws
     * NullPointerException and a non-numeric one throws NumberFormatException. Two records with
     * the same rate compare as 0 whatever their names.
     */
    public static Comparator<Rate> rateListComparator = new Comparator<Rate>() {

        @Override
        public int compare(Rate N1, Rate N2) {
            String countryRate1 = N1.getCountryRate();
            String countryRate2 = N2.getCountryRate();

            Double s1 = Double.parseDouble(countryRate1);
            Double s2 = Double.parseDouble(countryRate2);
            return Double.compare(s1, s2);
        }
    };

    public int getRateId() {
        return rateId;
    }

    public void setRateId(int rateId) {
        this.rateId = rateId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryPrefix() {
        return countryPrefix;
    }

    public void setCountryPrefix(String countryPrefix) {
        this.countryPrefix = countryPrefix;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryRate() {
        return countryRate;
    }

    public void setCountryRate(String countryRate) {
        this.countryRate = countryRate;
    }
}
