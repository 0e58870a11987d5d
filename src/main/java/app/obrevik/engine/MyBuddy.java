package app.obrevik.engine;

/**
 * A presence buddy as MyAppObserver reports it. The app keeps no buddy list, so none is made.
 */
public class MyBuddy {
}
