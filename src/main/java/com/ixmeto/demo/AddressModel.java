/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixmeto.demo;

public class AddressModel{
}
