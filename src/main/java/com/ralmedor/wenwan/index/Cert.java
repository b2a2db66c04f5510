/*
 * An activity that declares nothing beyond what ActivityBase provides.
 */
package com.ralmedor.wenwan.index;

import com.ralmedor.wenwan.base.ActivityBase;

public class Cert extends ActivityBase {
}
