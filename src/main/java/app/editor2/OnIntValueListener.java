/*
 * Has a single abstract method, so a lambda can implement it.
 */
package app.editor2;

/**
 * 整数值变化监听
 */
public interface OnIntValueListener {
    void onValue(int newValue);
}
