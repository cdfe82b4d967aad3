// Stand-in for the JD Kepler SDK (not served): extra parameters of an opened page; the app sets none.
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
