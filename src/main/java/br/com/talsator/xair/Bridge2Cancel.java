/*
 * Handles the warning dialog's cancel button; no bridge state changes, and the dialog closes.
 */
package br.com.talsator.xair;

import android.content.DialogInterface;

class Bridge2Cancel implements DialogInterface.OnClickListener {
    final Bridge2Toggle parent;
    Bridge2Cancel(Bridge2Toggle parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
