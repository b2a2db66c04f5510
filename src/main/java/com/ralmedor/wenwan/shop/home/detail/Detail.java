/*
 * Declares an empty class with no fields or methods.
 */
package com.ralmedor.wenwan.shop.home.detail;

public class Detail {
}
