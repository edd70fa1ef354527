/*
 * Callback bound to one Target; both hooks stay empty until a subclass overrides them.
 */
package com.eldevio.file.pms;

public class PmsListener {

    private Target target;

    public PmsListener(Target target) {
        this.target = target;
    }

    public Target getTarget() {
        return target;
    }

    public void onAccepted() {
    }

    public void onCancelled() {
    }
}
