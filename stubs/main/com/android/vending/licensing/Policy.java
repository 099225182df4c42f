/*
 * Stand-in for the licensing library's policy type, which LicenseChecker takes.
 */
package com.android.vending.licensing;

public interface Policy {
}
