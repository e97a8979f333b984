package com.quabetro.app.jackmic.billing;

/**
 * The outcome of a billing request. Response 0 is success; the codes are the store's.
 */
public class BillingResult {

    int response;

    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
