// Stand-in for the ECUnion SDK (an outside service): the answer to its quit dialog.
package com.ec.union.ecu.spg.intface;

public interface IECQuitResultListener {
    void onQuit();

    void onCancel();
}
