/*
 * Applies bridge mode to channel 1 once the user confirms the warning dialog. modo1 becomes 0, and
 * the buttons and the static mBridge1 flag follow. Outside DEMO mode the change is then passed to
 * setBridge.
 */
package br.com.talsator.xair;

import android.content.DialogInterface;
import android.view.View;

class Bridge1Confirm implements DialogInterface.OnClickListener {
    final Bridge1Toggle parent;
    Bridge1Confirm(Bridge1Toggle parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //ativar bridge no canal1
        parent.owner.modo1 = 0;
        parent.owner.btnBridge1.setBackgroundResource(R.drawable.bridgeon);
        parent.owner.btnStereo1.setBackgroundResource(R.drawable.stereooff);
        MainActivity.mBridge1 = true;
        // menuComandos2 art encodes both channels: power1c when both are bridged (modo1 0, modo2
        // 0), and power2c when only channel 1 is.
        if (parent.owner.modo2 == 0) {
            parent.owner.menuComandos2.setBackgroundResource(R.drawable.dynamic_power1c);
        } else {
            parent.owner.menuComandos2.setBackgroundResource(R.drawable.dynamic_power2c);
        }
        // In DEMO mode only the screen changes. Otherwise the progress bar, refresh flag and load
        // timer are set before setBridge receives modo1.
        if (!parent.owner.mDeviceName.equals("DEMO")) {
            parent.owner.pgsBar.setVisibility(View.VISIBLE); //MOSTRAR PROGRESSBAR
            parent.owner.callBridgeRefresh = true;
            parent.owner.setLoadTimer();
            parent.owner.setBridge(0, parent.owner.modo1);
        }
    }
}
