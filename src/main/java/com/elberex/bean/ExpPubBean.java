/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.elberex.bean;

public class ExpPubBean{
}
