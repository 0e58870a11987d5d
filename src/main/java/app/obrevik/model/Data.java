/*
 * Holds the three values of a contacts row. equals and hashCode compare all three fields
 * null-safely, so two rows are equal only if name, number and index all match.
 */
package app.obrevik.model;

import java.util.Objects;

/**
 * A contacts list row: a contact (index null) or a letter header (index set).
 */
public class Data {
    private String name;
    private String number;
    private String index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also returns false for null. A subclass instance with the same fields counts
        // as equal.
        if (!(obj instanceof Data)) return false;
        Data other = (Data) obj;
        return Objects.equals(name, other.name) && Objects.equals(number, other.number) && Objects.equals(index, other.index);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal rows always give equal hash codes.
        return Objects.hash(name, number, index);
    }
}
