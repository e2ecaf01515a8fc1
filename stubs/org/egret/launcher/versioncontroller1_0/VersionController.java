// Stand-in for the Egret runtime (an engine, not rebuilt here): NativeDexLoader loads this class when present.
package org.egret.launcher.versioncontroller1_0;

public class VersionController {
}
