/*
 * Forwards a click to btnStereo2 through callOnClick, so that button's own listener handles it.
 */
package br.com.talsator.xair;

import android.view.View;

class Stereo2Relay implements View.OnClickListener {
    final MainActivity owner;
    Stereo2Relay(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.btnStereo2.callOnClick();
    }
}
