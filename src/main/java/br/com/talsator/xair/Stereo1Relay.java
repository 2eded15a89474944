/*
 * Forwards a click to btnStereo1 through callOnClick, so that button's own listener handles it.
 */
package br.com.talsator.xair;

import android.view.View;

class Stereo1Relay implements View.OnClickListener {
    final MainActivity owner;
    Stereo1Relay(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.btnStereo1.callOnClick();
    }
}
