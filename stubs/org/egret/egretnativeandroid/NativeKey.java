// Stand-in for the Egret runtime (an engine, not rebuilt here): NativeDexLoader requires this class to be present.
package org.egret.egretnativeandroid;

public class NativeKey {
}
