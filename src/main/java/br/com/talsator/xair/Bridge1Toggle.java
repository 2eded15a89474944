/*
 * Click handler for the channel 1 bridge button, where modo1 0 means bridged and 1 means stereo.
 * Switching the bridge off happens at once. Switching it on only opens a confirmation dialog:
 * Bridge1Confirm does the work, and Bridge1Cancel leaves everything as is.
 */
package br.com.talsator.xair;

import android.app.AlertDialog;
import android.view.View;

class Bridge1Toggle implements View.OnClickListener {
    final MainActivity owner;
    Bridge1Toggle(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Currently bridged, so unbridge now. The art is power3c if channel 2 is bridged and
        // power4c if not, the same table the confirm and channel 2 classes use.
        if (owner.modo1 == 0){
            owner.modo1 = 1;
            owner.btnBridge1.setBackgroundResource(R.drawable.bridgeoff);
            owner.btnStereo1.setBackgroundResource(R.drawable.stereoon);
            MainActivity.mBridge1 = false;
            if (owner.modo2 == 0){
                owner.menuComandos2.setBackgroundResource(R.drawable.dynamic_power3c);
            } else {
                owner.menuComandos2.setBackgroundResource(R.drawable.dynamic_power4c);
            }
            if (!owner.mDeviceName.equals("DEMO")) {
                owner.pgsBar.setVisibility(View.VISIBLE); //MOSTRAR PROGRESSBAR
                owner.callBridgeRefresh = true;
                owner.setLoadTimer();
                owner.setBridge(0, owner.modo1);
            }
        } else {
            //ALERTA: confirmar antes de ativar o bridge
            AlertDialog.Builder alert = new AlertDialog.Builder(owner,R.style.AlertDialog);
            alert.setTitle(owner.getString(R.string.warning));
            alert.setMessage(owner.getString(R.string.dangerBridge));
            alert.setPositiveButton("OK", new Bridge1Confirm(this));
            alert.setNeutralButton(R.string.cancel, new Bridge1Cancel(this));
            alert.create().show();
        }
    }
}
