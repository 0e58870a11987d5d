/*
 * Plain public fields: active state and operator as strings, plus a roaming flag.
 */
package app.obrevik.model;

public class SimStatus {
    public String activeState;
    public String operator;
    public boolean roamingState;
}
