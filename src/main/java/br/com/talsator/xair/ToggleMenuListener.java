/*
 * Opens and closes the side menu by sliding toggleLayoutMain sideways by the width of
 * toggleLayoutPages and turning the toggle button's arrow. buttonToggleMainLayoutStatus records
 * whether the menu is open, so the moves alternate. This matters because translationXBy is
 * relative: two opens in a row would push the layout twice as far.
 */
package br.com.talsator.xair;

import android.view.View;

class ToggleMenuListener implements View.OnClickListener {
    final MainActivity owner;
    ToggleMenuListener(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Closing shifts main left by the pages width read at click time, so it relies on the
        // resize from the first open having been laid out.
        if (owner.buttonToggleMainLayoutStatus) {
            owner.toggleLayoutMain.animate().translationXBy(-owner.toggleLayoutPages.getWidth()).translationY(0).setDuration(owner.getResources().getInteger(android.R.integer.config_mediumAnimTime));
            owner.buttonToggleMainLayout.animate().rotation(0).setDuration(owner.getResources().getInteger(android.R.integer.config_mediumAnimTime));
            owner.toggleLayoutMain.bringToFront();
            owner.buttonToggleMainLayoutStatus = false;
        } else {
            System.out.println("SHOW MENU");
            // The first open only sizes the panels and turns the arrow at once. With a screenWidth
            // of 1080, pages becomes 880, and later moves shift main by 880.
            if (owner.toggleFirst) {
                owner.toggleLayoutPages.getLayoutParams().width = owner.screenWidth - 200;
                owner.toggleLayoutMain.getLayoutParams().width = owner.screenWidth;
                owner.toggleLayoutMain.requestLayout();
                owner.toggleFirst = false;
                owner.buttonToggleMainLayout.setRotation(180);
            } else {
                owner.toggleLayoutMain.animate().translationXBy(owner.toggleLayoutPages.getWidth()).translationY(0).setDuration(owner.getResources().getInteger(android.R.integer.config_mediumAnimTime));
                owner.buttonToggleMainLayout.animate().rotation(180).setDuration(owner.getResources().getInteger(android.R.integer.config_mediumAnimTime));
            }
            owner.toggleLayoutMain.bringToFront();
            owner.buttonToggleMainLayoutStatus = true;
        }
    }
}
