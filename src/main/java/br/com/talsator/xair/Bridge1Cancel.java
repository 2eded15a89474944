/*
 * Handles the warning dialog's cancel button; no bridge state changes, and the dialog closes.
 */
package br.com.talsator.xair;

import android.content.DialogInterface;

class Bridge1Cancel implements DialogInterface.OnClickListener {
    final Bridge1Toggle parent;
    Bridge1Cancel(Bridge1Toggle parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
