package com.norvino.fruits.plus;

import android.support.design.widget.FloatingActionButton;

import com.hlab.fabrevealmenu.view.FABRevealMenu;

/**
 * Host of the floating action button and its reveal menu.
 */
public interface FabHost {
  /**
   * Exposes the host's floating action button together with its reveal menu.
   */
  FloatingActionButton getFabMenu();
  FABRevealMenu getFabRevealMenu();
}
