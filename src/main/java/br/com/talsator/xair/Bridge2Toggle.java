/*
 * Click handler for the channel 2 bridge button, where modo2 0 means bridged and 1 means stereo.
 * Switching the bridge off happens at once. Switching it on only opens a confirmation dialog:
 * Bridge2Confirm does the work, and Bridge2Cancel leaves everything as is.
 */
package br.com.talsator.xair;

import android.app.AlertDialog;
import android.view.View;

class Bridge2Toggle implements View.OnClickListener {
    final MainActivity owner;
    Bridge2Toggle(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Currently bridged, so unbridge now. The art is power2c if channel 1 is bridged and
        // power4c if not, matching the table used by the channel 1 classes.
        if (owner.modo2 == 0){
            owner.modo2 = 1;
            owner.btnBridge2.setBackgroundResource(R.drawable.bridgeoff);
            owner.btnStereo2.setBackgroundResource(R.drawable.stereoon);
            MainActivity.mBridge2 = false;
            if (owner.modo1 == 0){
                owner.menuComandos2.setBackgroundResource(R.drawable.dynamic_power2c);
            } else {
                owner.menuComandos2.setBackgroundResource(R.drawable.dynamic_power4c);
            }
            if (!owner.mDeviceName.equals("DEMO")) {
                owner.pgsBar.setVisibility(View.VISIBLE); //MOSTRAR PROGRESSBAR
                owner.callBridgeRefresh = true;
                owner.setLoadTimer();
                owner.setBridge(2, owner.modo2);
            }
        } else {
            //ALERTA: confirmar antes de ativar o bridge
            AlertDialog.Builder alert = new AlertDialog.Builder(owner,R.style.AlertDialog);
            alert.setTitle(owner.getString(R.string.warning));
            alert.setMessage(owner.getString(R.string.dangerBridge2));
            alert.setPositiveButton("OK", new Bridge2Confirm(this));
            alert.setNeutralButton(R.string.cancel, new Bridge2Cancel(this));
            alert.create().show();
        }
    }
}
