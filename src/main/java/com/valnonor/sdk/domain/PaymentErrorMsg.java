/*
 * Passed to paymentError: a message, the money and an int code such as -3.
 */
package com.valnonor.sdk.domain;

public class PaymentErrorMsg {
    public String msg;
    public Double money;
    public int code;
}
