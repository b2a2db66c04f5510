/*
 * Declares an empty class with no fields or methods.
 */
package com.ralmedor.wenwan.tool;

public class Permission {

}
