package io.jchat.android.entity;

/**
 * A coupon of an order (OrderBean's list); no member is read.
 */
public class Coupon {
}
