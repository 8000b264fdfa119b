// Stand-in for Facebook Account Kit's LoginType (the service was shut down; see AccountKitActivity).
package com.facebook.accountkit.ui;

public enum LoginType { PHONE }
