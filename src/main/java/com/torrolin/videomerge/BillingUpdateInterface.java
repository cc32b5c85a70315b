/*
 * Callback run after a billing change, given a string naming the class that reports it.
 */
package com.torrolin.videomerge;

public interface BillingUpdateInterface {
    public void onUpdateBilling(String classname);
}
