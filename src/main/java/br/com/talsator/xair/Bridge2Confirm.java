/*
 * Applies bridge mode to channel 2 once the user confirms the warning dialog. modo2 becomes 0, and
 * the buttons and the static mBridge2 flag follow. Outside DEMO mode the change is then passed to
 * setBridge.
 */
package br.com.talsator.xair;

import android.content.DialogInterface;
import android.view.View;

class Bridge2Confirm implements DialogInterface.OnClickListener {
    final Bridge2Toggle parent;
    Bridge2Confirm(Bridge2Toggle parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //ativar bridge no canal2
        parent.owner.modo2 = 0;
        MainActivity.mBridge2 = true;
        parent.owner.btnBridge2.setBackgroundResource(R.drawable.bridgeon);
        parent.owner.btnStereo2.setBackgroundResource(R.drawable.stereooff);
        // menuComandos2 art encodes both channels: power1c when both are bridged, and power3c when
        // only channel 2 is (modo1 1, modo2 0).
        if (parent.owner.modo1 == 0){
            parent.owner.menuComandos2.setBackgroundResource(R.drawable.dynamic_power1c);
        } else {
            parent.owner.menuComandos2.setBackgroundResource(R.drawable.dynamic_power3c);
        }
        // In DEMO mode only the screen changes. Otherwise the progress bar, refresh flag and load
        // timer are set before setBridge receives modo2.
        if (!parent.owner.mDeviceName.equals("DEMO")) {
            parent.owner.pgsBar.setVisibility(View.VISIBLE); //MOSTRAR PROGRESSBAR
            parent.owner.callBridgeRefresh = true;
            parent.owner.setLoadTimer();
            parent.owner.setBridge(2, parent.owner.modo2);
        }
    }
}
