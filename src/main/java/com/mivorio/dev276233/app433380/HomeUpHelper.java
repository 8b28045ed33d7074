/*
 * Works out once whether home-as-up applies and caches the answer. The answer is true unless
 * themeName equals "none" and ActivityHelper.getParent gives null; later calls return the cached
 * value whatever their arguments.
 */
package com.mivorio.dev276233.app433380;

import android.app.Activity;

public final class HomeUpHelper {

  private boolean homeAsUp;
  private boolean homeAsUpChecked;

  public final boolean shouldUseHomeAsUp(Activity a, String themeName) {
    if(!this.homeAsUpChecked) {
      String m = "shouldUseHomeAsUp called from " + a;
      this.homeAsUp = !"none".equals(themeName) || ActivityHelper.getParent(a) != null;
      this.homeAsUpChecked = true;
    }

    return this.homeAsUp;
  }

}
